/*
 * Fills in and evaluates grade formulas with exp4j, and offers small helpers for marker checks,
 * mark column counts and intent extras. Simple evaluations build one expression and return -999 on
 * any failure instead of throwing. calculateMarksForItems is the main path: for each formula it
 * loads the expression text and cached metrics through DbRecordLoader and CacheUtil, maps
 * placeholder keys to numbers, substitutes them with substituteValues, evaluates through
 * GradeCalculator and saves the final mark. Failures are gathered as name and reason pairs and
 * shown in one dialog after all items.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.SortedMap;
import java.util.TreeMap;

import de.congrace.exp4j.Calculable;
import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;

/**
 * Evaluates grade formulas through exp4j's ExpressionBuilder. Every evaluation path returns -999 when
 * parsing or calculation fails, so callers treat -999 as "no result".
 */
public class EvaluationHelper {

  private static String pendingMessage = null;

  // ---- Checks marker conditions against loaded data ---
  public static boolean isMarkerSatisfied(boolean actual, RowIdHolder focus, RowIdHolder list, RowIdHolder context) {
    // Without a usable focus or context row (null, or row id -1) the caller's value passes through
    // unchanged.
    if (focus == null || focus.getRowId() == -1L || context == null || context.getRowId() == -1L) return actual;

    // The focus row id is narrowed to int for the category lookup; when no category resolves,
    // actual is again returned as given.
    AxisConfig config = CacheUtil.resolveCategory((int) focus.getRowId(), list);
    if (config == null) return actual;

    Offer offer = CacheUtil.findRelation(context.getRowId(), config.getId());
    // Once a category is found the incoming value is discarded: the result is true only when a
    // relation between context and category exists and is paused.
    actual = offer != null && offer.isPaused();
    return actual;
  }

  /**
   * Returns null for id -1 or an unknown category; otherwise the loaded style, with its points
   * parsed from its scales when its font name is non-empty.
   */
  public static ChartStyle loadFormulaItem(Database db, long id) {
    if (id == -1) return null;

    ChartStyle style = DbRecordLoader.findCategory(db, id);
    if (style == null) return null;

    if (style.getFontName().length() > 0) {
      style.setPoints(ScaleTable.parseScales(style));
    }
    return style;
  }

  /**
   * Same as evaluateExpressionLogged with logging turned on.
   */
  public static float evaluateExpression(String expr) {
    return evaluateExpressionLogged(expr, true);
  }

  /**
   * Parses and calculates a plain exp4j expression with no custom functions. Every exception is
   * caught, so callers get -999 rather than a throw; log only decides whether the failure is
   * written through StorageUtil.
   */
  public static float evaluateExpressionLogged(String expr, boolean log) {
    float result = -999.0f;

    try {
      Calculable exp = new ExpressionBuilder(expr).build();
      result = (float) exp.calculate();
      return result;
    } catch (UnparsableExpressionException e) {
      if (log) StorageUtil.logException("GH PSC FI " + expr, e);
    } catch (UnknownFunctionException e) {
      if (log) StorageUtil.logException("GH PSC FI " + expr, e);
    } catch (Exception e) {
      if (log) StorageUtil.logException("GH PSC FI " + expr, e);
    }
    return result;
  }

  public static float evaluateFormula(ChartStyle style, float xValue, float current, List<Transaction> marks) {
    // Lower-casing first means both X and M are replaced. Example: color name "X*2+M" with xValue
    // 3 and current 2 becomes "3.0*2+2.0". Every other x or m in the text is replaced as well, so
    // the formula may use these letters only as variables.
    String expr = style.getColorName().toLowerCase().replaceAll("x", "" + xValue).toLowerCase().replaceAll("m", "" + current);

    float result = -999.0f;
    try {
      // round(value, n) delegates to GradeCalculator.roundGrade with the marks list; the second
      // argument is truncated to int.
      CustomFunction round = new CustomFunction("round", 2) {
        @Override
        public double applyFunction(double[] args) {
          return GradeCalculator.roundGrade(args[0], (int) args[1], marks);
        }
      };
      // Only round is registered, and it captures this call's marks list, so each call builds its
      // own function.
      Calculable exp = new ExpressionBuilder(expr).withCustomFunction(round).build();

      result = (float) exp.calculate();
      return result;
    } catch (UnparsableExpressionException e) {
      StorageUtil.logException("GH PSC FI " + expr, e);
    } catch (UnknownFunctionException e) {
      StorageUtil.logException("GH PSC FI " + expr, e);
    } catch (Exception e) {
      StorageUtil.logException("GH PSC FI " + expr, e);
    }

    return result;
  }

  /**
   * Defaults to 3 when the preference is absent; the stored value is a string parsed with
   * Integer.valueOf. Counts above 4 are kept only on a large tablet, so a stored 6 on a phone
   * becomes 4.
   */
  public static int getMarkColumnCount(Activity a, SharedPreferences prefs) {
    int cols = 3;
    if (prefs.contains("MARKCOLUMNCOUNT")) cols = Integer.valueOf(prefs.getString("MARKCOLUMNCOUNT", "3"));
    if (cols > 4) {
      if (!UiUtils.isTablet(a) || !a.getResources().getBoolean(R.bool.largetablet)) {
        cols = 4;
      }
    }
    return cols;
  }

  /**
   * Leaves the intent untouched when st is null. The si extra is the decorated name plus class tag
   * for termId, with surrounding spaces trimmed.
   */
  public static void putItemExtras(Transaction2 st, Intent intent, long termId) {
    if (st != null) {
      String name = ContactDialogs.formatFullName(st);
      String comment = ContactDialogs.appendClassTag(st, ContactDialogs.decorateName(st, "", true, PreferenceSettings.CompactView), termId);

      intent.putExtra("name", name);
      intent.putExtra("note", st.getReference());
      intent.putExtra("image", st.getCheckNumber());
      intent.putExtra("si", comment.trim());
    }
  }

  /**
   * Each formula id is handled on its own; a problem with one item is recorded and the loop goes
   * on. failed holds alternating entries, a display name followed by the reason, and the dialog
   * appears only when it is non-empty.
   */
  public static void calculateMarksForItems(Activity a, Database db, List<Long> items, List<Transaction> marks) {
    List<String> failed = new ArrayList<String>();
    CustomFunction round = null;

    for (Long id : items) {
      StyledItem formula = DbRecordLoader.findFormula(db, id.longValue());
      // The formula's parent id names the category whose name is the expression text; its start
      // and end ids give the grade and the task used for the metrics lookup.
      String expr = DbRecordLoader.findCategoryName(db, formula.getParentId());
      Price sliceHistory = DbRecordLoader.findGradeById(db, formula.getStart());
      Transaction2 st = DbRecordLoader.findTaskById(db, formula.getEnd());
      DataSeries sliceAggregate = CacheUtil.findCachedMetrics(formula.getEnd(), sliceHistory.getId());
      // An empty DataSeries is used when nothing is cached, so the lookups below report missing
      // values instead of failing on null.
      if (sliceAggregate == null) sliceAggregate = new DataSeries();

      List<StyledItem> subtitlesList = DbRecordLoader.listFormulas(db, formula.getEnd(), sliceHistory.getId(), 1);

      // Keys are ordered by LengthComparator. The order matters in substituteValues because
      // replacement is plain text and one key may contain another, such as "ØMath" inside
      // "ØMaths".
      SortedMap<String, Double> map = new TreeMap<String, Double>(new LengthComparator());
      for (AxisConfig ue : Registry.tags) {
        if (!UiUtils.isCategoryEnabled(sliceHistory.getId(), ue)) continue;
        int mode = ue.getMode();

        // Each enabled tag yields up to four keys sharing its text: Ø for the x value, § for low,
        // $ for open and % for close, all read at the tag's mode index. Example: tag "Oral" with
        // mode 1 maps "§Oral" to getLow()[1]. A key is added only when the expression contains it.
        String currentKey = "\u00d8" + ue.getText();
        if (sliceAggregate != null && sliceAggregate.getXValues() != null && sliceAggregate.getXValues().length != 0) {
          double mainValue = sliceAggregate.getXValues()[mode];
          double close = sliceAggregate.getClose()[mode];
          double low = sliceAggregate.getLow()[mode];
          double open = sliceAggregate.getOpen()[mode];
          if (expr.contains(currentKey)) {
            map.put(currentKey, mainValue);
          }
          if (expr.contains("\u00a7" + currentKey.substring(1))) {
            map.put("\u00a7" + currentKey.substring(1), low);
          }
          if (expr.contains("$" + currentKey.substring(1))) {
            map.put("$" + currentKey.substring(1), open);
          }
          if (expr.contains("%" + currentKey.substring(1))) {
            map.put("%" + currentKey.substring(1), close);
          }
        } else {
          // Without x values a missing entry is recorded for every enabled tag, whether or not the
          // expression uses it.
          StorageUtil.logPlain(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr + "    Not found:" + currentKey);

          failed.add(ContactDialogs.formatFullName(st));
          failed.add("Not found:" + currentKey);
        }
        // Group keys use the prefix Ø- for the average, §- for the weighted sum, $- for the sum
        // and %- for the maximum, all read from the points map entry with the group's id.
        List<AxisConfig> gradeTitles = CacheUtil.itemsByGroup(ue.getId());
        for (AxisConfig gt : gradeTitles) {
          long gid = gt.getId();
          String gtKey = "\u00d8-" + gt.getText();
          // A group without a points entry is recorded as missing and skipped, again whether or
          // not the expression mentions it.
          if (sliceAggregate == null || sliceAggregate.getPointsByTime() == null || sliceAggregate.getPointsByTime().get(gid) == null) {
            StorageUtil.logPlain(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr + "    Not found:" + gtKey);

            failed.add(ContactDialogs.formatFullName(st));
            failed.add("Not found:" + gtKey);
            continue;
          }
          double average = sliceAggregate.getPointsByTime().get(gid).getAverage();
          double maximum = sliceAggregate.getPointsByTime().get(gid).getMaximum();
          double weightedSum = sliceAggregate.getPointsByTime().get(gid).getWeightedSum();
          double sum = sliceAggregate.getPointsByTime().get(gid).getSum();
          if (expr.contains(gtKey)) {
            map.put(gtKey, average);
          }
          if (expr.contains("\u00a7" + gtKey.substring(1))) {
            map.put("\u00a7" + gtKey.substring(1), weightedSum);
          }
          if (expr.contains("$" + gtKey.substring(1))) {
            map.put("$" + gtKey.substring(1), sum);
          }
          if (expr.contains("%" + gtKey.substring(1))) {
            map.put("%" + gtKey.substring(1), maximum);
          }
        }
      }
      // The localized total name is the placeholder for the series total; an empty resource string
      // turns it off.
      String g = a.getText(R.string.pseudocategory_total_name).toString();
      if (g.length() > 0 && expr.contains(g)) {
        if (sliceAggregate != null)
          map.put(g, sliceAggregate.getTotal());
        else {
          StorageUtil.logPlain(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr + "    Not found:" + g);

          failed.add(ContactDialogs.formatFullName(st));
          failed.add("Not found:" + g);
        }
      }
      // Each sub-formula is keyed by its name, or by its end date as the pupil overview shows it
      // when the name is empty. Its value is used when positive, otherwise its default. A later
      // entry with the same key overwrites an earlier one.
      for (StyledItem st2 : subtitlesList) {
        map.put(st2.getText().length() > 0 ? st2.getText() : DateUtils2.formatPreferredDate(st2.getEndDate()), (double) (st2.getScale() > 0.0f ? st2.getScale() : st2.getOffset()));
      }

      // Placeholders with no entry in map stay in the text as they are and reach the evaluator
      // that way.
      expr = substituteValues(map, expr);

      double result = -999.0D;
      try {
        // The rounding function is built on the first evaluation and reused for every later item
        // in this call.
        if (round == null) round = GradeCalculator.createRoundingFunction(marks);
        result = GradeCalculator.evaluateFormula(expr, marks, round);
      } catch (UnparsableExpressionException e) {
        StorageUtil.logException(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr, e);
        failed.add(ContactDialogs.formatFullName(st));
        failed.add(expr);
      } catch (UnknownFunctionException e) {
        StorageUtil.logException(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr, e);
        failed.add(ContactDialogs.formatFullName(st));
        failed.add(expr);
      } catch (ArithmeticException e) {
        StorageUtil.logException(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr, e);
        failed.add(ContactDialogs.formatFullName(st));
        failed.add(expr);
      } catch (Exception e) {
        StorageUtil.logException(ResourceKeys.getString(11) + st.getId() + ResourceKeys.getString(12) + expr, e);
        failed.add(ContactDialogs.formatFullName(st));
        failed.add(expr);
      }
      // Only a result other than -999 is saved; the stored mark keeps the formula's own dates, ids
      // and styling, plus the substituted expression and a far-future date.
      if (result != -999.0) {
        db.saveFinalMark(id.longValue(), formula.getText(), 3L, -1.0, result, formula.getStartDate(), formula.getDate(), formula.getStart(),
            formula.getEnd(), formula.getAlpha(), formula.getMode(), formula.getColor(), formula.getParentId(),
            "", expr, DateUtils2.getFarFuture());
      }
    }
    if (failed.size() > 0) {
      UiUtils.showErrorListDialog(a, R.string.action_evaluate, R.string.dialog_error_evaluation, null, null, failed);
    }
  }

  /**
   * Replaces each key with its value's decimal text in the map's iteration order, using literal
   * String.replace rather than a regex. Example: {"ØOral": 2.5} turns "ØOral*2" into "2.5*2".
   */
  public static String substituteValues(SortedMap<String, Double> map, String expr) {
    for (Map.Entry<String, Double> entry : map.entrySet()) {
      expr = expr.replace(entry.getKey(), "" + entry.getValue());
    }
    return expr;
  }
}
