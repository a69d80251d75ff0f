package net.taldano.highway.model;

/** The backend's answer to getConfig. */
public class ConfigResp {
    public Config config;

    public static class Config {
        /** 1 for a VIP user, else 0. */
        public int vip;
        /** The prices in yuan of a month, half a year and a year. */
        public int[] pay;
        public String tips;
        /** The text of the Me tab's first row. */
        public String menu;
    }
}
