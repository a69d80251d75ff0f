package net.taldano.highway;

/** One row of TelActivity's list: a hotline's name and number, and the icon drawn beside them. */
public class TelMenuBean {
    public String name;
    public String tel;
    public int iconId;
}
