/*
 * Defines four enums of license codes: two sets of 32-bit platform flags, device id types and
 * setting types. In the platform sets, several names share one bit. Each constant keeps a long
 * value and hands it out through getLongId, or through getId when it fits in an int. Each enum
 * fills a static map from value to the first constant declared with it, and builds a description
 * key from the constant's name. DeviceIdType and SettingType look constants up by value through
 * fromLongId.
 */
package com.tellenix.lm.constants;

import com.tellenix.lm.SharedConstants;

import java.util.LinkedHashMap;
import java.util.Map;

public interface LicenseFlags extends SharedConstants {

	/**
	 * Platform bit flags, first set.
	 */
	public enum PlatformBits1 implements SharedConstants.EnumBase {

		/**
		 * Each value is a single bit, so flags combine with OR. An FNP_ and an FNE_ name often
		 * share a bit, e.g. FNP_alpha_vms and FNE_JAVA_WIN_X86 are both 0x200, so the value alone
		 * cannot tell them apart.
		 */
		UNUSED_KEY1_BIT_0(0x1),
		UNUSED_KEY1_BIT_1(0x2),
		UNUSED_KEY1_BIT_2(0x4),
		UNUSED_KEY1_BIT_3(0x8),
		UNUSED_KEY1_BIT_4(0x10),
		UNUSED_KEY1_BIT_5(0x20),
		UNUSED_KEY1_BIT_6(0x40),
		UNUSED_KEY1_BIT_7(0x80),
		UNUSED_KEY1_BIT_8(0x100),
		FNP_alpha_vms(0x200),
		FNE_JAVA_WIN_X86(0x200),
		FNP_sunx86(0x400),
		FNE_JAVA(0x400),
		FNP_ncr(0x800),
		FNE_WINCE_X86(0x800),
		FNP_rs64(0x1000),
		FNE_JAVA_OSX_UNIVERSAL(0x1000),
		FNP_it32_lv(0x2000),
		FNE_LINUX_X64(0x2000),
		UNUSED_KEY1_BIT_14(0x4000),
		FNP_hp700(0x8000),
		FNE_VXWORKS_5X_MIPS(0x8000),
		FNP_it64_hp(0x10000),
		FNE_LINUX_PPC(0x10000),
		FNP_it64_lr(0x20000),
		FNE_SOURCE_KIT(0x20000),
		FNP_it64_n(0x40000),
		FNE_LINUX_MIPS(0x40000),
		FNP_it32_hp(0x80000),
		FNE_VXWORKS_6X_MIPS(0x80000),
		FNP_it32_lr(0x100000),
		FNP_ppc_lynx(0x200000),
		FNE_WINDOWS_X64(0x200000),
		FNP_netware(0x400000),
		FNE_JAVA_WIN_X64(0x400000),
		FNP_it32_n(0x800000),
		FNPT_rs6000(0x1000000),
		FNE_LINUX(0x1000000),
		FNP_sgi(0x2000000),
		FNE_WINEMBSTD_X86(0x2000000),
		FNP_sun(0x4000000),
		FNP_it64_a(0x8000000),
		FNE_AIX_PPC_X64(0x8000000),
		FNP_vms(0x10000000),
		FNE_SOLARIS_X86(0x10000000),
		FNP_it32_a(0x20000000),
		FNE_SOLARIS_SPARC32(0x20000000),
		FNP_sco(0x40000000),
		FNE_JAVA_LINUX_X64(0x40000000),
		/**
		 * The L suffix keeps bit 31 as the positive long 2147483648, not a negative int literal.
		 * That is above Integer.MAX_VALUE, so getId throws for these two entries while getLongId
		 * still works.
		 */
		FNP_it64_lv(0x80000000L),
		FNE_SOLARIS_SPARC64(0x80000000L);

		private long bitValue;

		PlatformBits1(long longId) {
			this.bitValue = longId;
		}

		@Override
		public int getId() {
			// Values from 0x1 to 0x40000000 pass the check and cast without loss; only 0x80000000L
			// fails and throws.
			if (this.bitValue >= Integer.MIN_VALUE && this.bitValue <= Integer.MAX_VALUE) {
				return (int)this.bitValue;
			} else {
				throw new RuntimeException("Id value is not a 32-bit value");
			}
		}

		@Override
		public long getLongId() {
			return bitValue;
		}

		/**
		 * Maps each long id to the first entry declared with it.
		 */
		private static Map<Long, PlatformBits1> byLongId = new LinkedHashMap<Long, PlatformBits1>();

		static {
			// The map field's initializer runs before this block because it comes first in the
			// source. The containsKey test keeps the earlier of two constants with the same value;
			// a plain put would let the later one win, e.g. 0x200 would map to FNE_JAVA_WIN_X86
			// instead of FNP_alpha_vms.
			for (PlatformBits1 value : values()) {
				if (!byLongId.containsKey(value.getLongId())) {
					byLongId.put(value.getLongId(), value);
				}
			}
		}

		/**
		 * @return the description key for this entry.
		 */
		public String getKey() {
			// toString is not overridden here, so it yields the constant name, e.g.
			// "enum.PlatformBits1.FNP_sunx86.description".
			return "enum.PlatformBits1." + this.toString() + ".description";
		}
	}

	/**
	 * Platform bit flags, second set.
	 */
	public enum PlatformBits2 implements SharedConstants.EnumBase {

		/**
		 * Same bit layout rules as PlatformBits1. Here only FNE_DOT_NET_WIN_X64 uses bit 31, so it
		 * is the one entry whose getId throws.
		 */
		UNUSED_KEY2_BIT_1(0x1),
		FNP_freebsd(0x2),
		FNP_ppc_se(0x4),
		FNE_JAVA_SOLARIS_SPARC32(0x4),
		FNP_hp64(0x8),
		FNE_WINDOWS_X86(0x8),
		FNP_intel_lynx(0x10),
		FNP_ppc64_se(0x20),
		FNE_JAVA_SOLARIS_SPARC64(0x20),
		FNP_montavista(0x40),
		FNP_alpha_linux(0x80),
		FNE_JAVA_LINUX_X86(0x80),
		FNP_amd64_re3(0x100),
		FNP_bsdi(0x200),
		FNE_FREEBSD_X86(0x200),
		FNP_ppc_re(0x400),
		FNP_java(0x800),
		FNP_suse_amd(0x1000),
		FNE_HPUX_PA_RISC64(0x1000),
		FNP_suse_686(0x2000),
		FNE_OSX_UNIVERSAL(0x2000),
		FNP_ppc64_re(0x4000),
		FNP_aix_ppc(0x8000),
		FNP_winnt_ppc(0x10000),
		FNE_SOLARIS_X64(0x10000),
		FNP_linux(0x20000),
		FNP_win_x64(0x40000),
		FNP_vxworks(0x80000),
		FNP_sgi_r8000(0x100000),
		FNP_unixware(0x200000),
		FNE_LINUX_ARM(0x200000),
		FNP_windows(0x400000),
		FNE_DOT_NET_WIN_X86(0x400000),
		FNP_i86_mac(0x800000),
		FNP_x64_sun(0x1000000),
		FNE_ANDROID_X86(0x1000000),
		FNP_sun32(0x2000000),
		FNP_sun64(0x4000000),
		FNE_ANDROID_ARM(0x4000000),
		FNP_siemens_mips(0x8000000),
		FNE_WINCE_ARM(0x8000000),
		FNP_ppc_mac(0x10000000),
		FNP_winnt_mips(0x20000000),
		FNP_winnt_intel(0x40000000),
		FNE_DOT_NET_WIN_X64(0x80000000L);

		private long bitValue;

		PlatformBits2(long longId) {
			this.bitValue = longId;
		}

		@Override
		public int getId() {
			if (this.bitValue >= Integer.MIN_VALUE && this.bitValue <= Integer.MAX_VALUE) {
				return (int)this.bitValue;
			} else {
				throw new RuntimeException("Id value is not a 32-bit value");
			}
		}

		@Override
		public long getLongId() {
			return bitValue;
		}

		/**
		 * Maps each long id to the first entry declared with it.
		 */
		private static Map<Long, PlatformBits2> byLongId = new LinkedHashMap<Long, PlatformBits2>();

		static {
			for (PlatformBits2 value : values()) {
				if (!byLongId.containsKey(value.getLongId())) {
					byLongId.put(value.getLongId(), value);
				}
			}
		}

		/**
		 * @return the description key for this entry.
		 */
		public String getKey() {
			return "enum.PlatformBits2." + this.toString() + ".description";
		}
	}

	/**
	 * Device id types.
	 */
	public enum DeviceIdType implements SharedConstants.EnumBase {

		/**
		 * These are sequential codes 0 to 9, not bits, so they are not meant to be ORed. Every
		 * value is unique, so the map holds all ten.
		 */
		MAC(0),
		MAC_ECMC(1),
		VMUUID(2),
		FLEXID9(3),
		FLEXID10(4),
		IPV4(5),
		IPV6(6),
		IP_ALL(7),
		USER(8),
		ALL(9);

		private long bitValue;

		DeviceIdType(long bitValue) {
			this.bitValue = bitValue;
		}

		@Override
		public int getId() {
			if (this.bitValue >= Integer.MIN_VALUE && this.bitValue <= Integer.MAX_VALUE) {
				return (int)this.bitValue;
			} else {
				throw new RuntimeException("Id value is not a 32-bit value");
			}
		}

		@Override
		public long getLongId() {
			return bitValue;
		}

		/**
		 * Maps each long id to the first entry declared with it.
		 */
		private static Map<Long, DeviceIdType> byLongId = new LinkedHashMap<Long, DeviceIdType>();

		static {
			for (DeviceIdType value : values()) {
				if (!byLongId.containsKey(value.getLongId())) {
					byLongId.put(value.getLongId(), value);
				}
			}
		}

		/**
		 * The long is boxed to a Long key. Any value outside 0 to 9 misses the map and returns
		 * null.
		 */
		public static DeviceIdType fromLongId(long feature) {
			return byLongId.get(feature);
		}

		/**
		 * @return the description key for this entry.
		 */
		public String getKey() {
			// The prefix is "enum.ConfigDeviceIdType", not the enum's own name, e.g.
			// "enum.ConfigDeviceIdType.IPV4.description".
			return "enum.ConfigDeviceIdType." + this.toString() + ".description";
		}
	}

	/**
	 * Setting Types.
	 */
	public enum SettingType implements SharedConstants.EnumBase {

		/**
		 * Sequential codes 0 to 2, each unique, so fromLongId finds all three.
		 */
		RESTRICT_DEVICE_ID(0),
		CACHE_DEVICE_ID(1),
		CACHE_DURATION(2);

		private long value;

		SettingType(long value) {
			this.value = value;
		}

		@Override
		public int getId() {
			if (this.value >= Integer.MIN_VALUE && this.value <= Integer.MAX_VALUE) {
				return (int)this.value;
			} else {
				throw new RuntimeException("Id value is not a 32-bit value");
			}
		}

		@Override
		public long getLongId() {
			return value;
		}

		/**
		 * Maps each long id to the first entry declared with it.
		 */
		private static Map<Long, SettingType> byLongId = new LinkedHashMap<Long, SettingType>();

		static {
			for (SettingType value : values()) {
				if (!byLongId.containsKey(value.getLongId())) {
					byLongId.put(value.getLongId(), value);
				}
			}
		}

		/**
		 * Returns null for any value other than 0, 1 or 2.
		 */
		public static SettingType fromLongId(long feature) {
			return byLongId.get(feature);
		}

		/**
		 * @return the description key for this entry.
		 */
		public String getKey() {
			// For example, CACHE_DURATION gives
			// "enum.ConfigSettingType.CACHE_DURATION.description".
			return "enum.ConfigSettingType." + this.toString() + ".description";
		}
	}
}
