/*
 * Computes a limit value from a formula and labels it, with the values and labels one step above
 * and below when asked. compute evaluates the base, optionally runs it through the style's
 * formula, snaps it to the style's bands through findLimit and isWithin when bands exist, and
 * falls back to a scheme label from GradeCalculator.formatGrade; getText and the two change checks
 * read the labels it leaves.
 */
package unnamed;

import de.galralor.androclass_d.main.Main;

import java.util.List;

public class GradeLimits {
    /**
     * value is a working copy reused for the base, upper and lower limits; step is the style's
     * line width.
     */
    private float base, value, rawValue, upperValue, lowerValue, percent, step;
    private String text="";
    private String upperText, lowerText;
    private int rounding = 0;
    public float getPercent(){
        return percent;
    }
    public float getBase(){
        return base;
    }
    public float getRawValue(){
        return rawValue;
    }
    public String getText(){
        return this.text;
    }
    /**
     * With raw true the label is the plain number; with mulLimit the limits at base plus and minus
     * step are also built.
     */
    public void compute(Database db, long course_id, String formulaSource, float percent, ChartStyle s,List<Transaction> marks, boolean mulLimit, boolean raw) {
        List<Transaction> schemeMarks = null;
        ViewType scheme = null;
        this.base = EvaluationHelper.evaluateExpression(formulaSource);
        this.value = base;
        rawValue = -999;
        this.percent = percent;
        this.step = s.getLineWidth();

        if (s.getColorName().length() > 0) {
            this.value = EvaluationHelper.evaluateFormula(s, base, percent, marks);
        }
        // With bands, the value is replaced by the width and text of the band that contains it;
        // otherwise the value itself is the limit.
        if (s.getPoints() != null && s.getPoints().length > 0) {
            Bounds band = findLimit(s, value);
            rawValue  = (float) band.getWidth();
            text = band.getText();
        } else {
            rawValue = this.value;
        }
        // A scheme label is built when raw is false and either the z-order is 0 or no band text
        // exists.
        if (!raw && (s.getZOrder() == 0 || text == null || text.length() == 0)) {
            schemeMarks = MarkSchemes.getNonEmptyMarks(Main.context, db, -1L, course_id);
            scheme = MarkSchemes.getSchemeForCourse(db, course_id);
            text = GradeCalculator.formatGrade(UiUtils.createFormat(PreferenceSettings.DecimalPlaces),
                    rawValue,
                    schemeMarks, scheme, false, false, false, true);
        } else {
            if (raw) {
                text =rawValue+ "";
            }
        }
        // schemeMarks and scheme are still null when the label above was not built from the scheme;
        // formatGrade then returns the plain number.
        if (mulLimit) {
            if (s.getColorName().length() > 0) {
                this.value = EvaluationHelper.evaluateFormula(s, base + step, percent, marks);
            } else {
                this.value = base + step;
            }
            if (s.getPoints() != null && s.getPoints().length > 0) {
                Bounds band = findLimit(s, value);
                upperValue = (float) band.getWidth();
                upperText = band.getText();
            } else {
                upperValue = value;
            }
            if (upperText == null || upperText.length() == 0) {
                upperText = GradeCalculator.formatGrade(UiUtils.createFormat(PreferenceSettings.DecimalPlaces),
                        upperValue,
                        schemeMarks, scheme, false, false, false, true);
            }
            if (s.getColorName().length() > 0) {
                this.value = EvaluationHelper.evaluateFormula(s, base - step, percent, marks);
            } else {
                this.value = base - step;
            }
            if (s.getPoints() != null && s.getPoints().length > 0) {
                Bounds band = findLimit(s, value);
                lowerValue = (float) band.getWidth();
                lowerText = band.getText();
            } else {
                lowerValue = value;
            }
            if (lowerText == null || lowerText.length() == 0) {
                lowerText = GradeCalculator.formatGrade(UiUtils.createFormat(PreferenceSettings.DecimalPlaces),
                        lowerValue,
                        schemeMarks, scheme, false, false, false, true);
            }
        }
    }

    private Bounds findLimit(ChartStyle s, float value) {
        Bounds[] points =s.getPoints();
        int count = (points != null) ? points.length: 0;
        if (count > 0) {
            for (int i = 0; i < count; i++) {
                Bounds current = points[i];
                Bounds next = null;
                float value_1 = -1, value_2 = -1;

                if (i < count-1) {
                    next = points[i+1];
                }

                if (next != null) {
                    value_1 = (float) next.getTop();
                }

                value_2 = (float) current.getTop();

                // With right padding 0 the band tops are scaled by percent / 100 and rounded: at
                // 50 percent with precision 4, a top of 3.333 becomes 1.67.
                if (s.getRightPadding() == 0) {
                    // do rounding
                    float perc = percent / 100;
                    int precision = s.getMaxLines();

                    // Precision -1 or 6 would leave values unrounded, so mode 4, hundredths, is
                    // used instead.
                    if (precision == -1 || precision == 6) precision = 4;

                    value_2 = (float) GradeCalculator
                            .roundGrade((double) value_2 * perc, precision, null);

                    if (next != null) {
                        value_1 = (float) GradeCalculator
                                .roundGrade((double) perc * value_1, precision, null);
                    }
                }

                if (isWithin(value, value_2, value_1, s.getAlignment())) {
                    return current;
                }
            }
        }

        return null;
    }
    /**
     * A value within 0.0001 of the top always matches. Alignment 0 also accepts a value above the
     * top, and alignment 1 a value between the top and the next band's top; under either, the last
     * band (value_1 -1) accepts anything. With tops 100, 80 and 60, the value 85 matches the 100
     * band under alignment 1 and the 80 band under alignment 0.
     */
    public static boolean isWithin(float value, float value_2, float value_1, int alignment) {
        return (Math.abs(value - value_2) < 0.0001 || ((value > value_2 ||
                value_1 == -1) && alignment == 0)
                || ((value < value_2 && value > value_1) || value_1 == -1) && alignment == 1);

    }
    /**
     * Both return true while the step label is still null, as before compute has run with
     * mulLimit.
     */
    public boolean hasUpperChanged() {
        return !text.equals(upperText);
    }
    public boolean hasLowerChanged() {
        return !text.equals(lowerText);
    }
}
