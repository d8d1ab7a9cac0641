/*
 * Checks invariants of rule 05015022's JSON that the example extractor depends on, and probes two
 * field regexes directly. RULE, MATCH and COPY_ONE are parsed once per class and lead down to the
 * first field sequence. fieldPattern compiles one node's regex by key. checkGroups walks the whole
 * tree recursively.
 */
package cn.com.xy.sms.sdk.Iservice;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.regex.Pattern;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.Test;

class ParseEmail05015022Test
{
  private static final JSONObject RULE = new JSONObject(ParseEmail05015022.getRecerJson());
  private static final JSONObject MATCH = RULE.getJSONArray("matchs").getJSONObject(0);
  private static final JSONObject COPY_ONE = MATCH.getJSONArray("recNodes").getJSONObject(0)
      .getJSONObject("recHtmlMatch").getJSONArray("recNodes").getJSONObject(0);

  /**
   * A missing key throws AssertionError, so the test fails with a clear message rather than a
   * NullPointerException.
   */
  private static Pattern fieldPattern(String key) {
    for (Object item : COPY_ONE.getJSONArray("regexNodes")) {
      JSONObject node = (JSONObject) item;
      if (key.equals(node.optString("key"))) return Pattern.compile(node.getString("regex"));
    }
    throw new AssertionError("no node with key " + key);
  }

  @Test
  void rootIdCarriesTheClassNameDigits() {
    // Stripping non-digits from "ParseEmail05015022" gives "05015022", which must equal the root
    // id.
    assertEquals(ParseEmail05015022.class.getSimpleName().replaceAll("\\D", ""), RULE.getString("id"));
  }

  @Test
  void theFourCopiesOfTheFieldSequenceAreIdentical() {
    // The first recNodes div and the lastNode div each hold two inner copies, which gives four
    // copies compared against COPY_ONE, including itself.
    for (JSONObject div : List.of(MATCH.getJSONArray("recNodes").getJSONObject(0), MATCH.getJSONObject("lastNode"))) {
      JSONObject html = div.getJSONObject("recHtmlMatch");
      assertTrue(COPY_ONE.similar(html.getJSONArray("recNodes").getJSONObject(0)), div.toString());
      assertTrue(COPY_ONE.similar(html.getJSONObject("lastNode")), div.toString());
    }
  }

  @Test
  void onlyRegCatchNodesCaptureAndEachCapturesOnce() {
    // A one-element array serves as a counter that the recursive calls can change.
    int[] nodes = {0};
    checkGroups(RULE, nodes);
    // 34 regex nodes per copy times four copies, so any regex node outside the copies would break
    // this count.
    assertEquals(4 * 34, nodes[0]);
  }

  private static void checkGroups(Object value, int[] nodes) {
    if (value instanceof JSONArray array) {
      for (Object item : array) checkGroups(item, nodes);
    } else if (value instanceof JSONObject node) {
      if (node.has("regex")) {
        nodes[0]++;
        boolean catches = node.optBoolean("regCatch");
        assertEquals(catches, node.has("key"), node.toString());
        int groups = Pattern.compile(node.getString("regex")).matcher("").groupCount();
        // Exactly one group for a capturing node keeps extract's group-to-key numbering in step.
        assertEquals(catches ? 1 : 0, groups, node.toString());
      }
      for (String key : node.keySet()) checkGroups(node.get(key), nodes);
    }
  }

  @Test
  void phonePatternNeedsFiveDigitsOrASeparatorAndStaysOutsideLongerRuns() {
    Pattern phone = fieldPattern("hotelphonenum");
    assertTrue(phone.matcher("12345").matches());
    assertTrue(phone.matcher("12**3456").matches());
    assertFalse(phone.matcher("1234").matches());
    // No match can be found anywhere inside a run of 31 digits.
    assertFalse(phone.matcher("1".repeat(31)).find());
  }

  @Test
  void datePatternChecksTheMonthButNotTheDay() {
    Pattern date = fieldPattern("checkindate");
    // Months 0 and 00 are accepted, so the month check only rejects values such as 13.
    for (String month : List.of("0", "00", "1", "09", "10", "12")) {
      assertTrue(date.matcher("2026-" + month + "-05").matches(), month);
    }
    assertFalse(date.matcher("2026-13-05").matches());
    for (String text : List.of("2026-12-5", "2026-12-99", "26-12-05", "5 Dec 2026", "5 DEC", "5 dec 2026")) {
      assertTrue(date.matcher(text).matches(), text);
    }
  }
}
