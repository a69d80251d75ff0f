package net.taldano.highway.bean;

/** One row of the Me tab's menu. */
public class SetBean {
    public int iconId;
    public String menuName;
}
