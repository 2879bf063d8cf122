/*
 * Calls the order service from OrderApiHolder against a Backend, taking the first value of each
 * call with Await.first. One test saves an order and reads its detail back. The other two build
 * receipt sections with OrderPrinter.buildPrintLines from an order detail and check the text that
 * text renders for each section.
 */
package com.youzan.meiye.orderapi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.youzan.cashier.support.core.IPrinter;
import com.youzan.cashier.support.core.PrintStyle;
import com.youzan.cashier.support.model.PrintItem;
import com.youzan.cashier.support.model.PrintSection;
import com.youzan.cashier.support.model.QrCodeItem;
import com.youzan.meiye.Await;
import com.youzan.meiye.MeiyeTestApplication;
import com.youzan.meiye.orderapi.model.create.OrderSaveResult;
import com.youzan.meiye.orderapi.model.create.request.OrderSaveEntity;
import com.youzan.meiye.orderapi.model.detail.OrderDetailEntity;
import com.youzan.meiye.orderapi.model.item.OrderBuyerEntity;
import com.youzan.meiye.orderapi.model.item.OrderItemEntity;
import com.youzan.meiye.orderapi.print.OrderPrinter;
import com.youzan.stubs.Backend;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.List;

/**
 * The order service against the backend stand-in: creating an order, and the receipt of an order
 * read back (OrderPrinter with the print2 lines).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = MeiyeTestApplication.class)
public class OrderApiTest {
    private Backend backend;

    @Before
    public void setUp() throws Exception {
        backend = new Backend();
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    @Test
    public void createdOrderWaitsForPaymentWithItsLines() throws Exception {
        List<OrderItemEntity> items = new ArrayList<>();
        // Two lines, one with the values 1003, 1 and 19800 and one with 5000. The detail's realPay
        // of 24800 is 19800 plus 5000.
        items.add(new OrderItemEntity(1003, 1, 19800));
        items.add(new OrderItemEntity(5000));
        OrderSaveResult saved = Await.first(OrderApiHolder.getInstance().getOrderService().saveOrder(
                new OrderSaveEntity(6, 0, "", null, new OrderBuyerEntity(5001), null, items)));

        assertEquals(5001, saved.yzUid);
        OrderDetailEntity order = Await.first(OrderApiHolder.getInstance().getOrderService().getOrderDetail(saved.orderNo));
        // The new order comes back with orderState 30, and its second line has itemType 7.
        assertEquals(30, order.orderState);
        assertEquals(24800, order.realPay);
        assertEquals(2, order.orderItems.size());
        assertEquals(7, order.orderItems.get(1).itemType);
    }

    @Test
    public void paidOrderReceiptListsItemsPaymentChangeTotalAndShopQrCode() throws Exception {
        // Marking the order paid with channel 201 and 20000 gives it a payment, so the body
        // carries cash, change and received lines.
        backend.orders.markPaid("E20261215000001", 201, 20000);
        OrderDetailEntity order = Await.first(
                OrderApiHolder.getInstance().getOrderService().getOrderDetail("E20261215000001"));

        // Three sections result: a header with the shop name, a body with the order lines, and a
        // footer that starts with a QR code item for the given link.
        List<PrintSection> sections = OrderPrinter.buildPrintLines("美业门店", "https://shop.example/s/1", "技师", "", order);

        assertEquals(3, sections.size());
        assertTrue(text(sections.get(0)).contains("美业门店"));
        String body = text(sections.get(1));
        assertTrue(body, body.contains("E20261215000001"));
        assertTrue(body, body.contains("1洗剪吹"));
        // amounts print as the app's AmountUtil formats them (its pattern is one of the blanked strings)
        assertTrue(body, body.matches("(?s).*\n现金 +[0-9.]+ *\n.*"));
        // The change label is printed after three ideographic spaces (U+3000).
        assertTrue(body, body.matches("(?s).*\n\\u3000\\u3000\\u3000找零 +[0-9.]+ *\n.*"));
        assertTrue(body, body.matches("(?s).*\n实收 +[0-9.]+ *\n.*"));
        PrintItem qr = sections.get(2).items.get(0);
        assertTrue(qr instanceof QrCodeItem);
        assertEquals("https://shop.example/s/1", qr.getText());
        assertTrue(text(sections.get(2)).contains("谢谢惠顾"));
    }

    @Test
    public void unpaidOrderReceiptAsksForTheAmountDue() throws Exception {
        OrderDetailEntity order = Await.first(
                OrderApiHolder.getInstance().getOrderService().getOrderDetail("E20261215000003"));

        // A null shop name and link are passed here; only the body section is checked.
        String body = text(OrderPrinter.buildPrintLines(null, null, "技师", "", order).get(1));

        assertTrue(body, body.contains("1染发"));
        assertTrue(body, body.matches("(?s).*\n待付 +[0-9.]+ *\n.*"));
        // An unpaid order prints a due amount, and neither a change line nor a received line.
        assertTrue(body, !body.contains("找零") && !body.contains("实收"));
    }

    /** The section as the ESC/POS printer prints it on 58 mm paper (QR codes left out). */
    private static String text(PrintSection section) {
        // Each item is rendered for 58 mm paper with the ESC protocol, using the section's style
        // or a default PrintStyle when it has none, and the bytes are decoded as GB18030.
        StringBuilder sb = new StringBuilder();
        PrintStyle style = section.style == null ? new PrintStyle() : section.style;
        for (PrintItem item : section.items) {
            if (!(item instanceof QrCodeItem)) {
                sb.append(new String(item.render(IPrinter.PagerType.PAGER_WIDTH_58, null, style,
                        IPrinter.Protocol.ESC), Charset.forName("GB18030")));
            }
        }
        return sb.toString();
    }

}
