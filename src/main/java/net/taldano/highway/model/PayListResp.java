package net.taldano.highway.model;

import java.util.List;

/** The backend's answer to getPayList: a user's orders. */
public class PayListResp {
    public List<Order> orders;

    public static class Order {
        public String outTradeNo;
        /** The amount in fen. */
        public int price;
        /** 1 when paid, 0 while not. */
        public int status;
    }
}
