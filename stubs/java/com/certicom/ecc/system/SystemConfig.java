// Stand-in for the Certicom ECC library (not to be had here): per-thread settings. Point
// compression decides how raw public keys are encoded; the other settings are kept only.
package com.certicom.ecc.system;

public class SystemConfig
{
    private static final ThreadLocal<SystemConfig> CURRENT = ThreadLocal.withInitial(SystemConfig::new);

    private int conformance;
    private int ptCompression;
    private int format;
    private String curve;

    public static SystemConfig getNewDefaultInstance()
    {
        return new SystemConfig();
    }

    public static void setCurrentThreadSystemConfig(SystemConfig config)
    {
        CURRENT.set(config);
    }

    public static SystemConfig getCurrentThreadSystemConfig()
    {
        return CURRENT.get();
    }

    public void setConformance(int conformance)
    {
        this.conformance = conformance;
    }

    public void setPtCompression(int ptCompression)
    {
        this.ptCompression = ptCompression;
    }

    public boolean isPtCompressed()
    {
        return ptCompression != 0;
    }

    public void setFormat(int format)
    {
        this.format = format;
    }

    public void setCurve(String curve)
    {
        this.curve = curve;
    }
}
