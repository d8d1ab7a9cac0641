/*
 * Reads the email text from the file named by the first argument, applies rule 05015022 to it and
 * prints each extracted field as key=value, or prints a notice and exits with status 1 when the
 * rule does not match. main only handles input and output, while extract parses the rule JSON
 * afresh on every call, builds one regular expression and returns an insertion-ordered map.
 */
package cn.com.xy.sms.sdk.example;

import cn.com.xy.sms.sdk.Iservice.ParseEmail05015022;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.json.JSONObject;

/**
 * Stands in for the program that loads rule classes and applies them to emails, which is not part
 * of this project. It applies rule 05015022 in its plainest form to the plain-text body of the
 * email in the file named on the command line, and prints the fields it extracts.
 */
public class ParseEmailExample
{
  public static void main(String[] args) throws Exception {
    // Autoflushing stream with explicit UTF-8, so non-ASCII field values print the same whatever
    // the platform default charset is.
    PrintStream out = new PrintStream(System.out, true, StandardCharsets.UTF_8);
    Map<String, String> fields = extract(Files.readString(Path.of(args[0])));
    if (fields == null) {
      out.println("The email does not match rule 05015022.");
      System.exit(1);
    }
    fields.forEach((key, value) -> out.println(key + "=" + value));
  }

  /**
   * Joins the regex of the first copy's startwith node and of each of its regexNodes into one
   * pattern and finds it in the text. Returns prefix + key for each regCatch node with the group it
   * captured, in rule order, then the root "types" entries; or null when the pattern finds nothing.
   * An optional node that captured nothing gives no entry.
   */
  public static Map<String, String> extract(String text) {
    JSONObject rule = new JSONObject(ParseEmail05015022.getRecerJson());
    // Only the first copy of the field sequence is read; the test class checks that all four
    // copies are identical.
    JSONObject start = rule.getJSONArray("matchs").getJSONObject(0).getJSONArray("recNodes")
        .getJSONObject(0).getJSONObject("recHtmlMatch").getJSONArray("recNodes").getJSONObject(0);
    StringBuilder regex = new StringBuilder(start.getString("regex"));
    List<String> keys = new ArrayList<>();
    for (Object item : start.getJSONArray("regexNodes")) {
      JSONObject node = (JSONObject) item;
      regex.append(node.getString("regex"));
      // The i-th key lines up with group i+1 only because each regCatch node has exactly one
      // capturing group and every other node has none.
      if (node.optBoolean("regCatch")) keys.add(node.getString("key"));
    }
    Matcher matcher = Pattern.compile(regex.toString()).matcher(text);
    // find rather than matches, so the fields may sit anywhere inside a longer email body.
    if (!matcher.find()) return null;
    String prefix = rule.getString("prefix");
    Map<String, String> fields = new LinkedHashMap<>();
    for (int i = 0; i < keys.size(); i++) {
      // A null group means an optional node took no part in the match; for example, a missing
      // price still gives moneytype but no money entry.
      if (matcher.group(i + 1) != null) fields.put(prefix + keys.get(i), matcher.group(i + 1));
    }
    JSONObject types = rule.getJSONObject("types");
    for (String key : types.keySet()) fields.put(key, types.getString(key));
    return fields;
  }
}
