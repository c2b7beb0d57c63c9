/*
 * Runs GradeCalculator.evaluateFormula with the custom round function built from a two-mark scheme
 * (1.0 and 2.0), then checks the substitution of named values into a formula. GradeCalculator
 * throws on bad input, which the callers must catch, while EvaluationHelper returns -999 for an
 * unparsable expression.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Arrays;
import java.util.List;
import java.util.SortedMap;
import java.util.TreeMap;

import de.congrace.exp4j.CustomFunction;
import de.congrace.exp4j.UnparsableExpressionException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Final-mark formulas: substitution, round(), and the errors the callers catch. */
@RunWith(RobolectricTestRunner.class)
public class HelpersFormulaTest {

	private final List<Transaction> marks = Arrays.asList(new Transaction(1L, "one", 1.0, ""),
			new Transaction(2L, "two", 2.0, ""));

	@Test
	public void formulaWithRoundFunction() throws Exception {
		CustomFunction round = GradeCalculator.createRoundingFunction(marks);
		// round(2.46,2) gives 2.5, the same result as rounding mode 2 in the grade test, and
		// doubled this is 5.0.
		assertEquals(5.0, GradeCalculator.evaluateFormula("round(2.46,2)*2", marks, round), 1e-9);
		// mode 9 snaps to the nearest scheme mark
		assertEquals(2.0, GradeCalculator.evaluateFormula("round(1.7,9)", marks, round), 1e-9);

		SortedMap<String, Double> values = new TreeMap<String, Double>(new LengthComparator());
		values.put("\u00d8Oral", 2.5);
		values.put("\u00a7Oral", 5.0);
		String expr = EvaluationHelper.substituteValues(values, "(\u00d8Oral+\u00a7Oral)/2");
		// Once the two names are replaced by their values the formula reads (2.5+5.0)/2 = 3.75.
		assertEquals(3.75, GradeCalculator.evaluateFormula(expr, marks, round), 1e-9);
	}

	@Test
	public void formulaErrors() throws Exception {
		CustomFunction round = GradeCalculator.createRoundingFunction(marks);
		try {
			GradeCalculator.evaluateFormula("( 2 +", marks, round);
			fail();
		} catch (UnparsableExpressionException expected) {
		}
		try {
			// Division by zero must throw ArithmeticException rather than yield infinity.
			GradeCalculator.evaluateFormula("4/0", marks, round);
			fail();
		} catch (ArithmeticException expected) {
		}
		// -999 is the error value for unparsable input, also from the logged variant called with
		// false.
		assertEquals(-999.0f, EvaluationHelper.evaluateExpression("( 2 +"), 0f);
		assertEquals(-999.0f, EvaluationHelper.evaluateExpressionLogged("2 +", false), 0f);
		// Operator precedence holds: 3*4 is taken first, then 2+12 = 14.
		assertEquals(14.0f, EvaluationHelper.evaluateExpression("2+3*4"), 0f);
	}
}
