/* Stand-in for the UC game SDK (see UCGameSdk): an order that pay reports. */
package cn.uc.gamesdk.open;

public class OrderInfo
{
    private final String orderId;

    public OrderInfo(String orderId) {
        this.orderId = orderId;
    }

    public String getOrderId() {
        return orderId;
    }
}
