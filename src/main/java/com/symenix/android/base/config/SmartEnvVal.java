package com.symenix.android.base.config;

/**
 * A config value that differs per app environment, as JSON {"dev":..,"demo":..,"staging":..,"prod":..}.
 * The environment is Config key 200: 1 dev, 2 demo, 3 staging, anything else prod. A missing
 * environment value falls back to prod.
 */
public class SmartEnvVal {
    private String dev;
    private String demo;
    private String staging;
    private String prod;

    public String getVal() {
        String val;
        switch (Config.Instance.getConfigIntVal(ConfigValue.AppEnvironment)) {
            case 1: val = dev; break;
            case 2: val = demo; break;
            case 3: val = staging; break;
            default: val = prod; break;
        }
        return (val == null) ? prod : val;
    }
}
