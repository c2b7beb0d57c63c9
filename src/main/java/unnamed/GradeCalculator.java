/*
 * Turns a cursor of weighted mark rows into grade totals for each student and course, and renders
 * grade values either as numbers or as names from a mark scheme. collectMarks first walks the rows
 * once. Per kind index it sums weights, weighted marks, plain marks and counts, and tracks minima
 * and maxima; rows that carry a grouping go into DataPoint objects keyed by module id instead.
 * After closing the cursor it runs applyFormulas to settle each module's average, folds module
 * averages into their kind, evaluates any per-kind formula with exp4j and a "round" function
 * backed by roundGrade, and weights the kind grades into the series total and name. formatGrade,
 * findGradeFor, gradeIndexFor and indexOfGrade map values onto a scheme list, and roundGrade holds
 * the numeric and scheme-based rounding modes they share.
 */
package unnamed;

import android.database.Cursor;

import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.ExpressionBuilder;
import de.congrace.exp4j.InvalidCustomFunctionException;
import de.congrace.exp4j.UnknownFunctionException;
import de.congrace.exp4j.UnparsableExpressionException;
import de.galralor.androclass_d.main.Main;

import java.text.DecimalFormat;
import java.util.Collection;
import java.util.EmptyStackException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Class for building grade elements and doing the math behind the scenes.
 *
 */
public class GradeCalculator {
    /**
     * Collects the marks of the cursor into a map of series data.
     *
     * @param db        The currently opened database
     * @param gradeData A cursor pointing to the data that must be computed. The
     *                  cursor must be a clone of the queried data, because it will be closed by
     *                  the method.
     * @param mode      A number indicating rounding mode
     * @param sortMode  The rounding mode applied to each single mark, or -1 to leave the
     *                  marks unrounded.
     * @return A map of series data objects, keyed by student id
     */
    public static Map<Long, SeriesIndex> collectMarks(Database db, Cursor gradeData, int mode,
                                                      int sortMode, int markScheme) {
        Map<Long, SeriesIndex> dataMap = new HashMap<Long, SeriesIndex>();
        // The entry, series and student carried from row to row; while consecutive counted rows
        // stay on the same student and course they are reused without a map lookup.
        SeriesEntry qd = null;
        Long lastStudent = -1L, lastCourse = -1L;
        int row = 0;
        DataSeries series = null;
        SeriesIndex studentSeries = null;

        try {
            // getColumnIndexOrThrow throws IllegalArgumentException when a column is missing; the
            // outer catch then logs it, the finally closes the cursor and an empty map is
            // returned.
            int size = gradeData.getCount();
            int colKind = gradeData.getColumnIndexOrThrow("kind");
            int colGrouping = gradeData.getColumnIndexOrThrow("subkind");
            int colStudentId = gradeData.getColumnIndexOrThrow("pupil_id");
            int colCourseId = gradeData.getColumnIndexOrThrow("subject");
            int colGradeValue = gradeData.getColumnIndexOrThrow("mark_value");
            int colGradeWeight = gradeData.getColumnIndexOrThrow("weight");

            Long tmpCourse;

            double markValue;
            int kind = 0;

            while (row < size) {
                gradeData.moveToPosition(row);
                kind = gradeData.getInt(colKind);
                Long grouping = gradeData.getLong(colGrouping);
                Long currentStudent = gradeData.getLong(colStudentId);
                Long currentCourse = gradeData.getLong(colCourseId);
                markValue = gradeData.getDouble(colGradeValue);

                // sortMode reaches roundGrade without a scheme list, so the scheme modes 9, 11, 12
                // and 13 leave the single mark unchanged here.
                if (sortMode != -1) {
                    // round each single mark before it is summed up
                    markValue = GradeCalculator.roundGrade(markValue, sortMode, null);
                }

                // A stored weight of -0.9 or below, such as -1, means the default factor 1.0; any
                // other weight is used as is, so 0.5 halves the mark's share and anything up to
                // 0.01 makes the next check skip the row.
                double weight = gradeData.getFloat(colGradeWeight);
                double current_factor = 1.0f;

                if (weight > -0.9) {
                    current_factor = weight;
                }

                // Rows of kind -1 or with a factor of 0.01 or less add nothing and, through the
                // else branch, leave lastStudent as it was, so the next row is compared with the
                // student of the last counted row.
                if (kind != -1 && current_factor > 0.01) {
                    // On a new student the SeriesIndex and the course's SeriesEntry are fetched
                    // from dataMap or created, so sums of one student and course meet in one entry
                    // even when their rows are not adjacent.
                    if (currentStudent != lastStudent) {
                        if (dataMap.containsKey(currentStudent)) {
                            studentSeries = dataMap.get(currentStudent);
                            if (studentSeries.getSeries().containsKey(currentCourse)) {
                                qd = studentSeries.getSeries().get(currentCourse);
                            } else {
                                qd = new SeriesEntry();
                                qd.setId(currentCourse);
                                studentSeries.getSeries().put(currentCourse, qd);
                            }
                        } else {
                            qd = new SeriesEntry();
                            qd.setId(currentCourse);
                            studentSeries = new SeriesIndex();
                            studentSeries.setLastId(currentStudent);
                            studentSeries.getSeries().put(currentCourse, qd);
                            dataMap.put(currentStudent, studentSeries);
                        }

                        series = qd.getData();
                        lastCourse = currentCourse;
                    } else if (currentCourse != lastCourse) {
                        if (studentSeries.getSeries().containsKey(currentCourse)) {
                            qd = studentSeries.getSeries().get(currentCourse);
                        } else {
                            qd = new SeriesEntry();
                            qd.setId(currentCourse);
                            studentSeries.getSeries().put(currentCourse, qd);
                        }

                        series = qd.getData();
                        lastCourse = currentCourse;
                        currentStudent = lastStudent;
                    } else {
                        currentStudent = lastStudent;
                    }

                    // A positive grouping marks a module mark. It is summed into a DataPoint keyed
                    // by the module id, which applyFormulas and the second pass later turn into
                    // one averaged contribution to the kind. Other rows go straight into the
                    // kind's arrays.
                    if (grouping != null && grouping > 0) {
                        AxisConfig cat = CacheUtil.findItemById(grouping);

                        // A mark of a module that does not apply to this course is dropped, not
                        // moved to the direct sums.
                        if (UiUtils.appliesTo(currentCourse, cat)) {
                            DataPoint point;

                            if (!series.getPointsByTime().containsKey(grouping)) {
                                point = new DataPoint();
                                point.setTimestamp(grouping);
                                series.getPointsByTime().put(grouping, point);
                            } else {
                                point = series.getPointsByTime().get(grouping);
                            }

                            // The point keeps weight sum, weighted sum and count; applyFormulas
                            // divides the weighted sum by the weight sum.
                            point.addToSum(current_factor);
                            point.addToWeightedSum(markValue * current_factor);
                            point.increment();
                            // counts[kind] lets the second pass handle a kind that has module
                            // marks but no direct ones.
                            series.getCounts()[kind] = series.getCounts()[kind] + 1;

                            if (markValue < point.getMinimum()) {
                                point.setMinimum(markValue);
                            }

                            // The point's value serves as its largest mark; applyFormulas
                            // substitutes it for "max".
                            if (markValue > point.getValue()) {
                                point.setValue(markValue);
                            }

                            // With CountModuleGrades set to 1, module marks also raise the kind's
                            // flags count, which a kind formula reads as gc.
                            if (PreferenceSettings.CountModuleGrades == 1) {
                                series.getFlags()[kind] = series
                                        .getFlags()[kind] + 1;
                            }
                        }
                    } else {
                        // Per kind, open sums weights, low sums mark times weight, close sums
                        // plain marks and flags counts marks. Marks 2.0 at weight 1 and 3.0 at
                        // weight 0.5 give open 1.5, low 3.5, close 5.0 and flags 2.
                        series.getOpen()[kind] = series.getOpen()[kind] + current_factor;
                        series.getLow()[kind] = series.getLow()[kind] + markValue * current_factor;
                        series.getClose()[kind] = series.getClose()[kind] + markValue;
                        series.getFlags()[kind] = series.getFlags()[kind] + 1;

                        if (markValue < series.getMinimum()[kind]) {
                            series.getMinimum()[kind] = markValue;
                        }

                        if (markValue > series.getHigh()[kind]) {
                            series.getHigh()[kind] = markValue;
                        }
                    }
                } else {
                    currentStudent = lastStudent;
                }

                row++;
                lastStudent = currentStudent;

            }

            // The cursor is closed as soon as it has been read; the finally closes it only if an
            // exception came first.
            gradeData.close();

            // df gives the series name two decimals; df2 follows the DecimalPlaces setting for the
            // kind and module labels.
            String double_pattern = "##0.00";
            DecimalFormat df = UiUtils.createFormat(double_pattern);
            DecimalFormat df2 = UiUtils.createFormat(PreferenceSettings.DecimalPlaces);

            long lastSubject = -1L;

            double gs, gws, gw, weightFactor;
            int gc;
            double min, max, avg, sum, wsum;

            CustomFunction roundFunction = null;
            // schemeGrades and scheme persist across entries and are reloaded only when the course
            // differs from the previous entry's. The condition below does not change during the
            // loop, so they stay null throughout when it is false.
            List<Transaction> schemeGrades = null;
            ViewType scheme = null;

            for (SeriesIndex v : dataMap.values()) {
                for (SeriesEntry qd2 : v.getSeries().values()) {
                    series = qd2.getData();
                    tmpCourse = qd2.getId();

                    // The scheme is needed when a setting shows averages as grade names or the
                    // mode is one of the scheme modes 9, 11, 12 and 13; the other modes of
                    // roundGrade ignore the list.
                    if (PreferenceSettings.ShowMarkAveragesAsName || PreferenceSettings.SeatFanAlert ||
                            PreferenceSettings.SeatCountFan ||
                            mode == 9 || mode == 11 || mode == 12 || mode == 13) {
                        if (lastSubject != tmpCourse) {
                            lastSubject = tmpCourse;
                            MarkSchemes.getMarksForCourse(db, lastCourse);
                            schemeGrades = MarkSchemes.getNonEmptyMarks(Main.context, db, tmpCourse, -1L);
                            scheme = MarkSchemes.getSchemeForCourse(db, tmpCourse);
                        }
                    }

                    // A local copy is captured so the anonymous "round" function rounds with the
                    // scheme of this entry's course.
                    final List<Transaction> roundingMarks = schemeGrades;
                    roundFunction = new CustomFunction("round", 2) {
                        @Override
                        public double applyFunction(double... args) {
                            return GradeCalculator.roundGrade(args[0], (int) args[1], roundingMarks);
                        }
                    };

                    // Must run before the kind loop: it stores each module's average on its
                    // DataPoint, and the module folding below reads it through getAverage.
                    applyFormulas(series, tmpCourse, mode, df2, schemeGrades, scheme, roundFunction);
                    double count = 0.0;

                    avg = 0.0;
                    sum = 0.0;

                    // Kind indices 0 to 63 are tried. A kind is skipped when no category has that
                    // code, its relation to the course does not apply, or it has neither direct
                    // nor module marks.
                    for (int h = 0; h < 64; h++) {
                        AxisConfig subCat = CacheUtil.findCategoryByCode(h);

                        if (subCat != null) {
                            Offer sci = CacheUtil.findRelation(tmpCourse, subCat.getId());

                            if (UiUtils.appliesTo(sci, subCat) && series != null) {
                                if (series.getFlags() != null) {
                                    if ((series.getFlags()[h] > 0) ||
                                            (series.getCounts()[h] > 0)) {
                                        // The direct sums seed the kind's totals: gws is the
                                        // weight sum, gs the weighted sum, wsum the plain sum and
                                        // gc the count.
                                        gws = series.getOpen()[h];
                                        wsum = series.getClose()[h];
                                        gs = series.getLow()[h];
                                        gc = series.getFlags()[h];
                                        min = series.getMinimum()[h];
                                        max = series.getHigh()[h];
                                    } else {
                                        continue;
                                    }
                                } else {
                                    continue;
                                }

                                // Each module grouped under this category that has marks and
                                // applies to the course adds to those totals.
                                List<AxisConfig> subCats = CacheUtil.itemsByGroup(subCat.getId());

                                for (AxisConfig modul : subCats) {
                                    Offer sciModul =
                                            CacheUtil.findRelation(tmpCourse,
                                                    modul.getId());

                                    if (series.getPointsByTime().containsKey(modul.getId())) {
                                        DataPoint cp = series.getPointsByTime()
                                                .get(modul.getId());

                                        if (UiUtils.appliesTo(sciModul, modul)) {
                                            if (cp != null && cp.getCount() > 0) {
                                                // A relation with a ratio of 0 or more sets the
                                                // weight. Without a relation, or with a negative
                                                // ratio, the module's scale is used, and a result of
                                                // -0.9 or below becomes 1.0.
                                                weightFactor = sciModul == null || sciModul.getRatio() < 0.0f ? modul
                                                        .getScale()
                                                        : sciModul.getRatio();

                                                if (weightFactor <= -0.9) {
                                                    weightFactor = 1.0;
                                                }

                                                // With no relation or an active one, the module
                                                // average counts as one mark of weight weightFactor: an
                                                // average of 2.0 at weight 0.5 adds 0.5 to gws and
                                                // 1.0 to gs. Otherwise the module's own marks are
                                                // merged, scaled by weightFactor.
                                                if (sciModul == null || sciModul.isActive()) {
                                                    gws += weightFactor;
                                                    gs += weightFactor * cp.getAverage();
                                                    wsum += cp.getAverage();
                                                } else {
                                                    gws += weightFactor * cp.getSum();
                                                    gs += weightFactor * cp.getWeightedSum();
                                                    wsum += cp.getWeightedSum();
                                                }
                                            }
                                        }
                                    }
                                }

                                // Both sums must be positive, so a kind whose marks are all zero
                                // is labelled zero.
                                if (gws > 0 && gs > 0) {
                                    // Weighted mean, rounded by mode: gs 3.5 over gws 1.5 is
                                    // 2.333..., which mode 4 rounds to 2.33.
                                    gw = GradeCalculator.roundGrade(gs / gws, mode, schemeGrades);

                                    if (subCat.getFormat() != null &&
                                            subCat.getFormat().length() > 1) {
                                        String formula = "";

                                        // A format of two or more characters is a formula: it is
                                        // lower-cased and its names are replaced by numbers. "max"
                                        // is replaced before "x" and "sgs" before "gs", so the
                                        // longer names stay whole, and a minimum of 9999.0 counts
                                        // as none and becomes 0.0. With gw 2.34 the format
                                        // "round(x,2)" becomes "round(2.34,2)", which evaluates to
                                        // 2.3.
                                        try {
                                            // User-definierte Mcf-Berechnung, Variablen ersetzen
                                            formula = subCat.getFormat().toLowerCase()
                                                    .replaceAll("min", "" + (min != 9999.0 ? min : 0.0))
                                                    .replaceAll("max", "" + max)
                                                    .replaceAll("x", "" + gw)
                                                    .replaceAll("sgs", "" + wsum)
                                                    .replaceAll("gs", "" + gs)
                                                    .replaceAll("gws", "" + gws)
                                                    .replaceAll("gc", "" + gc);

                                            // The expression may call round(value, mode), which is
                                            // bound to roundGrade with this course's scheme; on
                                            // success the label becomes the formatted result.
                                            gw = new ExpressionBuilder(formula).withCustomFunction(roundFunction).build()
                                                    .calculate();

                                            formula = GradeCalculator.formatGrade(df2, gw,
                                                    schemeGrades, scheme, false, false, false,
                                                    false);
                                        } catch (UnparsableExpressionException sx) {
                                            StorageUtil.logException("MCF Formula: " + formula +
                                                    "  subCat: " + subCat.getText(), sx);
                                            // A formula that cannot be parsed, names an unknown
                                            // function or empties the evaluator's stack gives the
                                            // value 999.0 and the label ERROR, and that 999.0
                                            // still enters the course total below.
                                            gw = 999.0;
                                            formula = "ERROR";
                                        } catch (UnknownFunctionException uf) {
                                            StorageUtil.logException("MCF Formula: " + formula +
                                                    "  subCat: " + subCat.getText(), uf);
                                            gw = 999.0;
                                            formula = "ERROR";
                                        } catch (EmptyStackException ef) {
                                            StorageUtil.logException("MCF Formula: " + formula +
                                                    "  subCat: " + subCat.getText(), ef);
                                            gw = 999.0;
                                            formula = "ERROR";
                                        }

                                        series.getLabels()[h] = formula;
                                        series.getXValues()[h] = gw;
                                    } else {
                                        series.getLabels()[h] = GradeCalculator.formatGrade(df2, gw, schemeGrades,
                                                scheme, false, false, false, false);
                                        series.getXValues()[h] = gw;
                                    }
                                } else {
                                    // Without positive sums the kind shows zero, and gw 0.0 still
                                    // enters the total with its weight.
                                    series.getLabels()[h] = df2.format(0.0);
                                    series.getXValues()[h] = 0.0;
                                    gw = 0.0;
                                }

                                // Same weighting rule as for modules, with the category's scale
                                // used when no relation gives a ratio.
                                weightFactor = sci == null || sci.getRatio() < 0.0f ? subCat.getScale()
                                        : sci.getRatio();

                                if (weightFactor <= -0.9) {
                                    weightFactor = 1.0;
                                }

                                // With an active or missing relation, the kind grade counts once
                                // with weight weightFactor. Otherwise the kind's raw sums are merged,
                                // scaled by weightFactor.
                                if (sci == null || sci.isActive()) {
                                    // Two active kinds at 2.0 with weight 1 and at 3.0 with weight
                                    // 0.5 give count 1.5, avg 3.5 and sum 5.0.
                                    count += weightFactor;
                                    avg += weightFactor * gw;
                                    sum += gw;
                                } else {
                                    count += weightFactor * gws;
                                    avg += weightFactor * gs;
                                    sum += wsum;
                                }
                            }
                        }
                    }

                    // DefaultGrade 0 yields the weighted mean avg / count, which is 3.5 / 1.5 =
                    // 2.333... in the example above; any other setting yields the plain sum of the
                    // kind grades.
                    if (count > 0 && avg > 0) {
                        if (PreferenceSettings.DefaultGrade == 0) {
                            gw = avg / count;
                        } else {
                            gw = sum;
                        }

                        gw = GradeCalculator.roundGrade(gw, mode, schemeGrades);
                        // Passing seatCountFan as true makes the name a scheme grade only when the
                        // SeatCountFan setting is on; otherwise it is the number with two
                        // decimals.
                        series.setSeriesName(GradeCalculator.formatGrade(df, gw, schemeGrades, scheme,
                                false, false, true, false));
                        series.setTotal(gw);
                    } else {
                        // The literal "0.00" is used here whatever df or the decimal setting says,
                        // and no total is set.
                        series.setSeriesName("0.00");
                    }
                }
            }

        } catch (Exception e) {
            // Any exception ends both passes; the entries built so far are returned, possibly
            // without names or totals.
            StorageUtil.logException("MC", e);
        } finally {
            if (!gradeData.isClosed()) {
                gradeData.close();
            }
        }

        return dataMap;
    }

    /**
     * Formats a grade value with the given format or, if the settings ask for it,
     * returns the name of the matching grade of the mark scheme.
     *
     * @param df           An object that can format doubles with the required number
     *                     of decimal places.
     * @param gw           The grade value to format
     * @param marks        The grades in the currently selected scheme.
     * @param scheme       The currently selected grade scheme
     * @param score        Whether to show the score in parentheses after the label.
     * @param seatFanAlert Whether the label depends on the <code>SeatFanAlert</code> setting.
     * @param seatCountFan Whether the label depends on the <code>SeatCountFan</code> setting.
     * @param always       Whether to show the label regardless of the settings.
     * @return The formatted value.
     */
    public static String formatGrade(DecimalFormat df, double gw,
                                     List<Transaction> marks, ViewType scheme, boolean score,
                                     boolean seatFanAlert, boolean seatCountFan, boolean always) {

        String proto = "";

        // The scheme name is used in three cases, and only when a mark list is given: no seat flag
        // is passed and ShowMarkAveragesAsName is on, a passed seat flag's setting is on, or
        // always is true.
        if (((!seatFanAlert && !seatCountFan && PreferenceSettings.ShowMarkAveragesAsName) ||
                (seatFanAlert && PreferenceSettings.SeatFanAlert) ||
                (seatCountFan && PreferenceSettings.SeatCountFan) || always) && marks != null) {

            // With score true the name gets the number appended in parentheses, such as " (2.50)"
            // with a two-decimal format.
            String suffix = score ? " (" + df.format(gw) + ")" : "";
            double dist = 999.0, min;
            int count = 0;
            int position, limit;

            // A plain scheme picks the amount nearest to gw. Of equally near amounts the first
            // wins, an exact match stops the search, and no amount more than 999 away is ever
            // picked.
            if (scheme == null || scheme.getKind() == ViewType.TYPE_PLAIN) {
                for (Transaction t : marks) {
                    min = Math.abs(gw - t.getAmount());

                    if (dist > min) {
                        proto = t.getText();

                        if (min == 0) {
                            break;
                        }

                        dist = min;
                    }
                }
            } else {
                // Other schemes are walked as an ordered list of thresholds; position records
                // whether gw is at or above each amount, and when that side flips the previous
                // entry's name is returned. With amounts 1, 2, 3, 4 and gw 2.5 the flip comes at
                // 3, so the name of 2 is returned; with no flip the last entry's name is kept.
                limit = marks.size();

                for (int i = 0; i < limit; i++) {
                    if (gw >= marks.get(i).getAmount()) {
                        position = 1;
                    } else {
                        position = -1;
                    }

                    if (position != 0 && count != 0 && position != count) {
                        return proto + suffix;
                    }

                    proto = marks.get(i).getText();
                    count = position;
                }
            }

            // An empty list, or no amount near enough, leaves the name empty and the plain number
            // is returned.
            if (!proto.equals("")) {
                return proto + suffix;
            }
        }

        return df.format(gw);
    }

    /**
     * Returns the index of a grade with the given value in the mark scheme.
     *
     * @param proto The text value of the grade to find
     * @param marks A reference to the current mark scheme
     * @return The index of the grade with the matching value
     */
    public static int indexOfGrade(String proto, List<Transaction> marks) {
        // Gives the position of the first entry whose text equals proto, or -1 for no match, a
        // null list or a null text.
        int pos = -1;

        if (marks != null && proto != null) {
            pos = -1;

            for (Transaction g : marks) {
                pos++;

                if (proto.equals(g.getText())) {
                    return pos;
                }
            }
        }

        return -1;
    }

    /**
     * Returns the grade with the given value.
     *
     * @param gw    The grade value to find
     * @param marks A reference to the current grade scheme
     * @return The <code>Transaction</code> object that represents the grade
     */
    public static Transaction findGradeFor(double gw, List<Transaction> marks) {
        if (marks != null) {
            double dist = 999.0, min;
            Transaction grade = null;
            int count = -1;

            // A grade of exactly 0 yields a placeholder with id -1, empty texts and amount -1.0
            // that is not taken from the list. An empty list, or amounts all more than 999 away,
            // yield null.
            if (gw == 0) {
                grade = new Transaction(-1L, "", -1.0, "");
            } else {

                // The nearest amount wins. Of equally near elements the first wins.
                for (Transaction t : marks) {
                    count++;
                    min = Math.abs(gw - t.getAmount());

                    if (dist <= min) {
                        continue;
                    }

                    grade = t;
                    dist = min;
                }
            }

            return grade;
        } else {
            return null;
        }
    }

    /**
     * Returns the index of the grade with the given value.
     *
     * @param gw    The grade value to find
     * @param marks A reference to the current grade scheme
     * @return The index of the grade with the matching value
     */
    public static int gradeIndexFor(double gw, List<Transaction> marks) {
        if (marks != null) {
            double dist = 999.0, min;
            int count = -1, pos = -1;

            // Same nearest-amount search as findGradeFor, returning the position instead; 0 maps
            // to -1, and of equally near amounts the first position wins.
            if (gw == 0) {
                pos = -1;
            } else {

                for (Transaction t : marks) {
                    count++;
                    min = Math.abs(gw - t.getAmount());

                    if (dist <= min) {
                        continue;
                    }

                    pos = count;
                    dist = min;
                }
            }

            return pos;
        } else {
            return -1;
        }
    }

    /**
     * Calculates the average of each point and sets its label.
     *
     * @param series    The set of points
     * @param courseId  The identifier of the course
     * @param mode      A rounding mode flag
     * @param df        Format for the mark values
     * @param marks     The grades in the currently selected scheme
     * @param scheme    The currently selected grade scheme
     * @param roundFunc The "round-to-mark" custom function for Mcf formulas.
     */
    private static void applyFormulas(DataSeries series, Long courseId, int mode,
                                      DecimalFormat df, List<Transaction> marks,
                                      ViewType scheme, CustomFunction roundFunc) {
        // Turns each module DataPoint built by collectMarks into an average and a label; the
        // point's timestamp holds the module id stored there.
        Collection<DataPoint> timepoints = series.getPointsByTime().values();
        for (DataPoint p : timepoints) {
            AxisConfig cat = CacheUtil.findItemById(p.getTimestamp());

            // Points of modules that do not apply, or that have no marks, keep their earlier
            // average and label.
            if (UiUtils.appliesTo(courseId, cat) && p.getCount() > 0) {
                double gws = p.getSum();
                double gs = p.getWeightedSum();
                double max = p.getMaximum();
                int gc = p.getCount();
                double min = p.getMinimum();
                double value = p.getValue();

                if (gws > 0 && gs > 0) {
                    double gw = GradeCalculator.roundGrade(gs / gws, mode, marks);

                    if (cat.getFormat() != null && cat.getFormat().length() > 1) {
                        // User-definierte Mcf-Berechnung, Variablen ersetzen
                        String formula = "";

                        try {
                            // Same substitution as the per-kind formula, except that "max" takes
                            // the point's value, which collectMarks raised to the largest mark,
                            // and "sgs" takes getMaximum.
                            formula = cat.getFormat()
                                    .toLowerCase()
                                    .replaceAll("min", "" + (min != 9999.0 ? min : 0.0))
                                    .replaceAll("max", "" + value)
                                    .replaceAll("x", "" + gw)
                                    .replaceAll("sgs", "" + max)
                                    .replaceAll("gs", "" + gs)
                                    .replaceAll("gws", "" + gws)
                                    .replaceAll("gc", "" + gc);

                            gw = new ExpressionBuilder(formula).withCustomFunction(roundFunc).build().calculate();

                            formula = formatGrade(df, gw, marks, scheme,
                                    false, false, false,
                                    false);
                        } catch (UnparsableExpressionException sx) {
                            StorageUtil.logException("MCF Formula: " + formula +
                                    "  subCat: " + cat.getText(), sx);
                            // As for kinds, an evaluation error gives 999.0 and ERROR, and
                            // collectMarks then weighs that 999.0 into the kind.
                            gw = 999.0;
                            formula = "ERROR";
                        } catch (UnknownFunctionException uf) {
                            StorageUtil.logException("MCF Formula: " + formula +
                                    "  subCat: " + cat.getText(), uf);
                            gw = 999.0;
                            formula = "ERROR";
                        } catch (EmptyStackException ef) {
                            StorageUtil.logException("MCF Formula: " + formula +
                                    "  subCat: " + cat.getText(), ef);
                            gw = 999.0;
                            formula = "ERROR";
                        }

                        p.setLabel(formula);
                        p.setAverage(gw);
                    } else {
                        p.setLabel(formatGrade(df, gw, marks, scheme,
                                false, false, false,
                                false));
                        p.setAverage(gw);
                    }
                } else {
                    // Both sums must be positive; otherwise the module averages 0.0.
                    p.setLabel(df.format(0.0));
                    p.setAverage(0.0);
                }
            }
        }
    }

    /**
     * Rounds a grade value based on one of the rounding modes.
     *
     * @param value    The grade value
     * @param mode     An integer representing the rounding mode
     * @param gradings The grades from the mark scheme
     * @return The rounded value
     */
    public static double roundGrade(double value, int mode, List<Transaction> gradings) {
        // Modes 0 to 5, 7, 8 and 10 round numerically and ignore gradings. Modes 9, 11, 12 and 13
        // snap to amounts of the list and return value unchanged when the list is null. Mode 6 and
        // any unknown mode return value as is.
        double result = value;

        switch (mode) {
            case 0: //Naturwissenschaftlich einfach
                // Whole numbers, half up, via Math.round. The check lifts a value just under the
                // half: 2.4999995 rounds to 2, lies more than 0.49999 above it and becomes 3.
                result = Math.round(value);

                if (value - result > 0.49999) {
                    result += 1.0;
                }

                break;

            case 1: //Naturwissenschaftlich full
                // Cuts off to whole numbers, so 2.9 gives 2, except that a fraction above 0.99999
                // counts as the next number: 2.999995 gives 3.
                result = Math.floor(value);

                if (value - result > 0.99999) {
                    result += 1.0;
                }

                break;

            case 2: //Zehntelnote ab 0,05
                // Tenths, half up: 2.34 gives 2.3 and 2.36 gives 2.4; the check again lifts values
                // just under the half.
                result = Math.round(10 * value) / 10.0;

                if (value - result > 0.049999) {
                    result += 0.1;
                }

                break;

            case 3: //Zehntelnote ab 0.00
                // Tenths, cut off: 2.39 gives 2.3.
                result = Math.floor(10 * value) / 10.0;

                if (value - result > 0.099999) {
                    result += 0.1;
                }

                break;

            case 4: //Hundertstel ab 0,005
                // Hundredths, half up: 2.333 gives 2.33.
                result = Math.round(100 * value) / 100.0;

                if (value - result > 0.0049999) {
                    result += 0.01;
                }

                break;

            case 5: //Hundertstel ab 0.00
                // Hundredths, cut off: 2.339 gives 2.33.
                result = Math.floor(100 * value) / 100.0;

                if (value - result > 0.009999) {
                    result += 0.01;
                }

                break;

            case 7: //Zehntelnote ab 0.01
                // Tenths, rounded up: 2.31 gives 2.4.
                result = Math.ceil(10 * value) / 10.0;

                if (value - result > 0.09999) {
                    result += 0.1;
                }

                break;

            case 8: //Hundertstel ab 0.01
                // Hundredths, rounded up: 2.331 gives 2.34.
                result = Math.ceil(100 * value) / 100.0;

                if (value - result > 0.009999) {
                    result += 0.01;
                }

                break;

            case 10: //12mal einfach
                // Whole numbers, rounded up: 2.1 gives 3.
                result = Math.ceil(value);

                if (value - result > 0.9999) {
                    result += 1.0;
                }

                break;

            case 9: //Mit Mark runden (von 4 auf 5)
                if (gradings != null) {
                    double min_dist, dist;
                    Transaction current_mark = null;
                    min_dist = 999;
                    dist = 999;
                    result = value;

                    for (Transaction mark : gradings) {
                        // The nearest amount to value minus 0.0009 wins, so an exact midpoint goes
                        // down: with amounts 4 and 5, 4.5 is compared as 4.4991 and gives 4. Of
                        // equally near amounts the first wins, and an empty list leaves value
                        // unchanged.
                        dist = Math.abs((value - 0.0009) - mark.getAmount());

                        if (min_dist > dist) {
                            if (dist > min_dist) {
                                break;
                            }

                            min_dist = dist;
                            current_mark = mark;
                        }
                    }

                    if (current_mark != null) {
                        result = current_mark.getAmount();
                    }
                }

                break;

            case 11: {//Mit Mark runden (von 5 auf 4)

                if (gradings != null) {
                    double min_dist, dist;
                    Transaction current_mark = null;
                    min_dist = 999;
                    dist = 999;
                    result = value;

                    for (Transaction mark : gradings) {
                        // Shifted by +0.0009 instead, so the midpoint 4.5 between amounts 4 and 5
                        // gives 5.
                        dist = Math.abs((value + 0.0009) - mark.getAmount());

                        if (min_dist > dist) {
                            if (dist > min_dist) {
                                break;
                            }

                            min_dist = dist;
                            current_mark = mark;
                        }
                    }

                    if (current_mark != null) {
                        result = current_mark.getAmount();
                    }
                }

                break;
            }

            case 12: //Bei idealem Mark das untere nehmen (z.B. 5.999 -> 5)

                // Neighbouring amounts are scanned in pairs. A value strictly between a pair,
                // after CMP_EPSILON is added, takes the lower of the two in either list order:
                // with amounts 6 and 5, 5.999 gives 5. A value within 1e-6 of either amount takes
                // that amount. If no pair matches, the last amount is returned, and an empty list
                // returns value.
                if (gradings != null) {
                    int size = gradings.size();
                    int i;
                    double thisMark, nextMark;

                    for (i = 0; i < size; i++) {
                        // iterate over the marks
                        thisMark = gradings.get(i).getAmount();

                        if (i + 1 >= size) {
                            result = thisMark;
                            break;
                        } else {
                            nextMark = gradings.get(i + 1).getAmount();

                            if (thisMark >= nextMark) {
                                if (value + CMP_EPSILON < thisMark &&
                                        value + CMP_EPSILON > nextMark) {
                                    result = nextMark;
                                    break;
                                }
                            } else if (value + CMP_EPSILON > thisMark &&
                                    value + CMP_EPSILON < nextMark) {
                                result = thisMark;
                                break;
                            }

                            if (nearlyEqual(value, thisMark)) {
                                result = thisMark;
                                break;
                            } else if (nearlyEqual(value, nextMark)) {
                                result = nextMark;
                                break;
                            }
                        }
                    }
                }

                break;

            // Same pair scan as mode 12, but the higher of the pair is taken: with amounts 3 and
            // 4, 3.999 gives 4.
            case 13: //Bei idealem Mark das obere nehmen (z.B. 3.999 -> 4)

                if (gradings != null) {
                    int size = gradings.size();
                    int i;
                    double thisMark, nextMark;

                    for (i = 0; i < size; i++) {
                        // iterate over the marks
                        thisMark = gradings.get(i).getAmount();

                        if (i + 1 >= size) {
                            result = thisMark;
                            break;
                        } else {
                            nextMark = gradings.get(i + 1).getAmount();

                            if (thisMark >= nextMark) {
                                if (value + CMP_EPSILON < thisMark &&
                                        value + CMP_EPSILON > nextMark) {
                                    result = thisMark;
                                    break;
                                }
                            } else {
                                if (value + CMP_EPSILON > thisMark &&
                                        value + CMP_EPSILON < nextMark) {
                                    result = nextMark;
                                    break;
                                }
                            }

                            if (nearlyEqual(value, thisMark)) {
                                result = thisMark;
                                break;
                            } else if (nearlyEqual(value, nextMark)) {
                                result = nextMark;
                                break;
                            }
                        }
                    }
                }

                break;
            case 6: // Default mode
            default:
                result = value;
                break;
        }

        return result;
    }

    /**
     * True when a and b differ by less than 1e-6 in either direction.
     */
    private static boolean nearlyEqual(double a, double b) {
        return a == b || (a < b && b - a < 1e-006) || (a > b && a - b < 1e-006);
    }

    /**
     * Creates a rounding function.
     *
     * @param marks The current mark scheme.
     * @return custom function for rounding to nearest mark.
     */
    public static CustomFunction createRoundingFunction(final List<Transaction> marks) {
        // Lets a formula call round(value, mode). The mode argument is cut to an int, so
        // round(2.34, 2) gives 2.3, while a scheme mode such as 9 snaps to the captured marks.
        // InvalidCustomFunctionException is rethrown unchecked as IllegalStateException.
        try {
            return new CustomFunction("round", 2) {
                @Override
                public double applyFunction(double... args) {
                    return GradeCalculator.roundGrade(args[0], (int) args[1], marks);
                }
            };
        } catch (InvalidCustomFunctionException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Evaluates a formula using an expression parser based on a given rounding function.
     *
     * @param formula The expression to be parsed.
     * @param marks   The current mark scheme.
     * @param roundFn A prepared rounding function.
     * @return The result of the expression calculation.
     * @throws UnparsableExpressionException          If exp4j's <code>ExpressionBuilder</code> detects an error in
     *                                  the input string.
     * @throws UnknownFunctionException If the expression contains a reference to a function that
     *                                  the parser cannot handle.
     */
    public static double evaluateFormula(String formula, List<Transaction> marks,
                                         CustomFunction roundFn) throws UnparsableExpressionException, UnknownFunctionException {
        // Parses formula with roundFn registered as a custom function and evaluates it at once;
        // parse and unknown-function errors pass to the caller.
        return new ExpressionBuilder(formula).withCustomFunction(roundFn).build().calculate();
    }

    /**
     * Tolerance added to the value before the strict between-amount tests of modes 12 and 13.
     */
    private static final double CMP_EPSILON = 0.0000001d;
}
