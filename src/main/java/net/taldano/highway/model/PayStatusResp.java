package net.taldano.highway.model;

/** The backend's answer to getPayStatus: 1 when the order is paid, 0 while it is not. */
public class PayStatusResp {
    public int status;
}
