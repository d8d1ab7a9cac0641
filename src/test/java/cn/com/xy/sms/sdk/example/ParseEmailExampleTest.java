/*
 * Runs the extractor on a sample order email from the test resources, checking the full ordered
 * output and two variants made by editing that text.
 */
package cn.com.xy.sms.sdk.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.jupiter.api.Test;

class ParseEmailExampleTest
{
  private static String orderEmail() throws Exception {
    return Files.readString(Path.of("src/test/resources/order-email.txt"));
  }

  @Test
  void extractsEveryFieldOfAnOrderEmailInRuleOrder() throws Exception {
    Map<String, String> expected = new LinkedHashMap<>();
    expected.put("travel_hotelorder_hotelname", "示例城市中心路店");
    expected.put("travel_hotelorder_ordernum", "A12345678");
    expected.put("travel_hotelorder_subscriber", "张三");
    expected.put("travel_hotelorder_checkindate", "2026-12-20");
    expected.put("travel_hotelorder_checkoutdate", "2026-12-22");
    expected.put("travel_hotelorder_roomtype", "高级大床房");
    expected.put("travel_hotelorder_roomnum", "1间");
    expected.put("travel_hotelorder_moneytype", "￥");
    expected.put("travel_hotelorder_money", "299");
    expected.put("travel_hotelorder_time_reserved", "18:00");
    expected.put("travel_hotelorder_hoteladd", "示例市示例区中心路1号");
    expected.put("travel_hotelorder_hotelphonenum", "010-12345678");
    expected.put("travel_hotelorder_checkintime_arr", "14:00");
    expected.put("travel_hotelorder_checkouttime", "12:00");
    expected.put("travel_hotelorder_channelname", "\u5982\u5bb6\u8fde\u9501\u9152\u5e97");
    // Comparing entrySet strings checks order as well as content, which Map equality would ignore.
    assertEquals(expected.entrySet().toString(), ParseEmailExample.extract(orderEmail()).entrySet().toString());
  }

  @Test
  void anEmailWithoutPriceGivesNoMoneyEntry() throws Exception {
    // Removing only the amount leaves the optional money group null, while moneytype still
    // captures.
    Map<String, String> fields = ParseEmailExample.extract(orderEmail().replace("￥299", "￥"));
    assertEquals("￥", fields.get("travel_hotelorder_moneytype"));
    assertFalse(fields.containsKey("travel_hotelorder_money"));
  }

  @Test
  void anEmailWithoutOrderNumberDoesNotMatch() throws Exception {
    // The order number node is required, so removing it makes find fail and extract return null.
    assertNull(ParseEmailExample.extract(orderEmail().replace("（订单号：A12345678）", "")));
  }
}
