/*
 * Names the single-bit flags of two 32-bit platform words, one enum per word, with each constant
 * carrying its bit mask as a long. The FNP_ and FNE_ naming families reuse many of the same bits,
 * so one mask can stand for two constants. When each enum class loads, it builds an id map that
 * keeps the first constant declared for each mask. Every constant also yields a description key
 * built from its enum and constant name.
 */
package com.tellenix.lm.b;

import com.tellenix.lm.SharedConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public interface PlatformBits extends SharedConstants {

  /**
   * Platform bits of the first platform word.
   */
  enum PlatformBits1 implements EnumBase {
         /**
          * Each mask has exactly one bit set; the masks in this enum run from 0x1 (bit 0) up to
          * 0x80000000 (bit 31).
          */
         UNUSED_KEY1_BIT_0 (0x1L),
         UNUSED_KEY1_BIT_1 (0x2L),
         UNUSED_KEY1_BIT_2 (0x4L),
         UNUSED_KEY1_BIT_3 (0x8L),
         UNUSED_KEY1_BIT_4 (0x10L),
         UNUSED_KEY1_BIT_5 (0x20L),
         UNUSED_KEY1_BIT_6 (0x40L),
         UNUSED_KEY1_BIT_7 (0x80L),
         UNUSED_KEY1_BIT_8 (0x100L),
         /**
          * FNP_alpha_vms and FNE_JAVA_WIN_X86 both use 0x200, yet as separate enum constants they
          * are not equal. Code that tests a bit must compare getLongId values, not constants.
          */
         FNP_alpha_vms (0x200L),
         FNE_JAVA_WIN_X86 (0x200L),
         FNP_sunx86 (0x400L),
         FNE_JAVA (0x400L),
         FNP_ncr (0x800L),
         FNE_WINCE_X86 (0x800L),
         FNP_rs64 (0x1000L),
         FNP_it32_lv (0x2000L),
         FNE_LINUX_X64 (0x2000L),
         UNUSED_KEY1_BIT_14 (0x4000L),
         FNP_hp700 (0x8000L),
         FNE_VXWORKS_5X_MIPS (0x8000L),
         FNP_it64_hp (0x10000L),
         FNE_LINUX_PPC (0x10000L),
         FNP_it64_lr (0x20000L),
         FNE_SOURCE_KIT (0x20000L),
         FNP_it64_n (0x40000L),
         FNE_LINUX_MIPS (0x40000L),
         FNP_it32_hp (0x80000L),
         FNE_VXWORKS_6X_MIPS (0x80000L),
         FNP_it32_lr (0x100000L),
         FNP_ppc_lynx (0x200000L),
         FNE_WINDOWS_X64 (0x200000L),
         FNP_netware (0x400000L),
         FNE_JAVA_WIN_X64 (0x400000L),
         FNP_it32_n (0x800000L),
         FNPT_rs6000 (0x1000000L),
         FNE_LINUX (0x1000000L),
         FNP_sgi (0x2000000L),
         FNE_WINEMBSTD_X86 (0x2000000L),
         FNP_sun (0x4000000L),
         FNP_it64_a (0x8000000L),
         FNE_AIX_PPC_X64 (0x8000000L),
         FNP_vms (0x10000000L),
         FNE_SOLARIS_X86 (0x10000000L),
         FNP_it32_a (0x20000000L),
         FNE_SOLARIS_SPARC32 (0x20000000L),
         FNP_sco (0x40000000L),
         FNE_JAVA_LINUX_X64 (0x40000000L),
         /**
          * 0x80000000 is 2147483648, one above Integer.MAX_VALUE. getId throws for this constant
          * and the next one, while getLongId still returns the mask.
          */
         FNP_it64_lv (0x80000000L),
         FNE_SOLARIS_SPARC64 (0x80000000L);

    private long longId;
    /**
     * Maps each mask to a single constant. LinkedHashMap keeps the masks in the declaration order
     * of their first holders.
     */
    private static Map<Long, PlatformBits1> ID_MAP = new LinkedHashMap<Long, PlatformBits1>();

    // the first constant declared for a shared id wins
    static {
      // The map is filled in a static block because enum constructors run before the enum's other
      // static fields are set and may not use ID_MAP. By the time this block runs, values() lists
      // every constant in declaration order. For 0x200, FNP_alpha_vms goes in first, so the
      // containsKey check skips FNE_JAVA_WIN_X86.
      for (PlatformBits1 pbit1 : values()) {
        if (!ID_MAP.containsKey(pbit1.getLongId())) {
          ID_MAP.put(pbit1.getLongId(), pbit1);
        }
      }
    }

    PlatformBits1(long id) {
      this.longId = id;
    }

    @Override
    public final int getId() {
      // The range check guards the narrowing cast, which would otherwise turn 0x80000000 silently
      // into Integer.MIN_VALUE (-2147483648).
      if ((longId >= Integer.MIN_VALUE) && (longId <= Integer.MAX_VALUE)) {
        return (int) longId;
      } else {
        throw new RuntimeException("Id value is not a 32-bit value");
      }
    }

    @Override
    public final long getLongId() {
      return longId;
    }

    @Override
    public final String getKey() {
      // toString is not overridden, so it gives the constant name. For example, FNP_sun yields
      // enum.PlatformBits1.FNP_sun.description, so renaming a constant changes its key.
      return "enum.PlatformBits1." + this.toString() + ".description";
    }
  }

  /**
   * Platform bits of the second platform word.
   */
  enum PlatformBits2 implements EnumBase {
         UNUSED_KEY2_BIT_1 (0x1L),
         FNP_freebsd (0x2L),
         FNP_ppc_se (0x4L),
         FNE_JAVA_SOLARIS_SPARC32 (0x4L),
         FNP_hp64 (0x8L),
         FNE_WINDOWS_X86 (0x8L),
         FNP_intel_lynx (0x10L),
         FNP_ppc64_se (0x20L),
         FNE_JAVA_SOLARIS_SPARC64 (0x20L),
         FNP_montavista (0x40L),
         FNP_alpha_linux (0x80L),
         FNE_JAVA_LINUX_X86 (0x80L),
         FNP_amd64_re3 (0x100L),
         FNP_bsdi (0x200L),
         FNE_FREEBSD_X86 (0x200L),
         FNP_ppc_re (0x400L),
         FNP_java (0x800L),
         FNP_suse_amd (0x1000L),
         FNE_HPUX_PA_RISC64 (0x1000L),
         FNP_suse_686 (0x2000L),
         FNP_ppc64_re (0x4000L),
         FNP_aix_ppc (0x8000L),
         FNP_winnt_ppc (0x10000L),
         FNE_SOLARIS_X64 (0x10000L),
         FNP_linux (0x20000L),
         FNP_win_x64 (0x40000L),
         FNP_vxworks (0x80000L),
         FNP_sgi_r8000 (0x100000L),
         FNP_unixware (0x200000L),
         FNE_LINUX_ARM (0x200000L),
         FNP_windows (0x400000L),
         FNE_DOT_NET_WIN_X86 (0x400000L),
         FNP_i86_mac (0x800000L),
         FNP_x64_sun (0x1000000L),
         FNP_sun32 (0x2000000L),
         FNP_sun64 (0x4000000L),
         FNE_ANDROID_ARM (0x4000000L),
         FNP_siemens_mips (0x8000000L),
         FNE_WINCE_ARM (0x8000000L),
         FNP_ppc_mac (0x10000000L),
         FNP_winnt_mips (0x20000000L),
         FNP_winnt_intel (0x40000000L),
         /**
          * 0x80000000 exceeds Integer.MAX_VALUE, so getId throws for this constant, as it does for
          * the top bit in PlatformBits1.
          */
         FNE_DOT_NET_WIN_X64 (0x80000000L);

    private long longId;
    private static Map<Long, PlatformBits2> ID_MAP = new LinkedHashMap<Long, PlatformBits2>();

    // the first constant declared for a shared id wins
    static {
      // This uses the same first-wins fill as PlatformBits1. For 0x4, FNP_ppc_se stays in the map
      // and FNE_JAVA_SOLARIS_SPARC32 is not added.
      for (PlatformBits2 pbit2 : values()) {
        if (!ID_MAP.containsKey(pbit2.getLongId())) {
          ID_MAP.put(pbit2.getLongId(), pbit2);
        }
      }
    }

    PlatformBits2(long id) {
      this.longId = id;
    }

    @Override
    public final int getId() {
      if ((longId >= Integer.MIN_VALUE) && (longId <= Integer.MAX_VALUE)) {
        return (int) longId;
      } else {
        throw new RuntimeException("Id value is not a 32-bit value");
      }
    }

    @Override
    public final long getLongId() {
      return longId;
    }

    @Override
    public final String getKey() {
      return "enum.PlatformBits2." + this.toString() + ".description";
    }
  }

}
