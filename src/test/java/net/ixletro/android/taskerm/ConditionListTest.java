/*
 * Checks ConditionList and TextUtil under Robolectric by building lists of conditions joined by
 * operators and evaluating them against a Bundle of variables. It also covers rendering lists with
 * resource labels, removing entries, and saving and loading through SettingsBundle. Older stored
 * operator codes must migrate the same way through the Condition constructor and through
 * ConditionList.load. The last test pins down each TextUtil operator on its own, plus Set and
 * NotSet against a bundle.
 */
package net.ixletro.android.taskerm;

import static net.ixletro.android.taskerm.ConditionList.ConditionOperator.*;
import static org.junit.Assert.*;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.ixletro.android.taskerm.ConditionList.ConditionOperator;
import net.ixletro.android.taskerm.TextUtil.Operator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ConditionListTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final Resources res = context.getResources();
    // true through a variable and arithmetic: %a = 21, so %a*2 compares as 42
    private final Condition t = new Condition(Operator.Equals, "%a*2", "42");
    /**
     * Always false, since the literals 1 and 2 never compare equal.
     */
    private final Condition f = new Condition(Operator.Equals, "1", "2");

    /** Conditions and the operators between them, alternating. */
    private static ConditionList list(Object... items) {
        // Keeps input order within each kind; any item that is not a Condition is cast to
        // ConditionOperator, so a stray object fails with ClassCastException.
        List<Condition> conditions = new ArrayList<>();
        List<ConditionOperator> operators = new ArrayList<>();
        for (Object item : items) {
            if (item instanceof Condition) conditions.add((Condition) item);
            else operators.add((ConditionOperator) item);
        }
        // Pads the operators to one per condition; save writes no bool entry for this last one, as
        // saveAndLoadRoundTrip checks.
        operators.add(And);
        return new ConditionList(conditions, operators);
    }

    private boolean eval(ConditionList list) {
        Bundle vars = new Bundle();
        // Condition t needs this variable: without %a its left side cannot reach 42.
        vars.putString("%a", "21");
        return list.evaluate(context, false, new ExecutionState(), vars, "task");
    }

    @Test
    public void evaluateFollowsPrecedence() {
        // Grouping the tighter operator first: (t & f) | t = false | t = true.
        assertTrue(eval(list(t, And, f, Or, t)));
        assertTrue(eval(list(t, And2, f, Or, t)));
        // (t ^ f) ^ t = true ^ t = false.
        assertFalse(eval(list(t, Xor, f, Xor, t)));
        // And+ binds tighter, so f | (t & f) = f | f = false.
        assertFalse(eval(list(f, Or, t, And2, f)));
        assertTrue(eval(list(t, Xor, f)));
        // An empty list, with no conditions and no operators, evaluates to true.
        assertTrue(eval(new ConditionList()));
    }

    @Test
    public void describeUsesLabelsAndSymbols() {
        ConditionList list = list(new Condition(Operator.Matches, "%x", "a*"), Or2, new Condition(Operator.Set, "%y", "unused"));
        // Set takes no right side, so "unused" is left out; Or2 is written as the symbol |+.
        assertEquals("%x matches a* |+ %y is set", list.describe(res));
        // Label arrays are indexed by operator: And, Or, Xor at 0 to 2, and their tighter-binding
        // forms at 3 to 5.
        assertArrayEquals(new String[]{"And", "Or", "Xor", "And+", "Or+", "Xor+"}, ConditionList.getShortLabels(res));
        assertEquals("Or (binds tighter)", ConditionList.getLongLabels(res)[4]);
        // Only left-hand sides are listed, in condition order.
        assertArrayEquals(new String[]{"%x", "%y"}, list.getNames());
    }

    @Test
    public void removeAtDropsTheFollowingOperator() {
        Condition a = new Condition(Operator.Equals, "a", "1");
        Condition c = new Condition(Operator.Equals, "c", "3");
        ConditionList list = list(a, And, new Condition(Operator.Equals, "b", "2"), Or, c);
        // Removing condition b also drops the Or after it, so a stays joined to c by And, rendered
        // as &.
        list.removeAt(1);
        assertEquals("a = 1 & c = 3", list.describe(res));
    }

    @Test
    public void matchesAnyTestsRhsOnlyWhereTheOperatorTakesOne() {
        assertTrue(list(new Condition(Operator.Equals, "%n", "secret")).matchesAny("secret"::equals));
        // Even takes no right side, so its stored rhs is never offered to the predicate; the left
        // side is always tested, as the next line shows.
        assertFalse(list(new Condition(Operator.Even, "%n", "secret")).matchesAny("secret"::equals));
        assertTrue(list(new Condition(Operator.Even, "secret", null)).matchesAny("secret"::equals));
    }

    @Test
    public void saveAndLoadRoundTrip() {
        ConditionList saved = list(new Condition(Operator.MatchesRegex, "%x", "^a+$"), Xor2, new Condition(Operator.NotSet, "%y", null));
        // With two conditions the keys are c0 and c1, plus bool0 for the one operator between
        // them.
        SettingsBundle data = saved.save(0);
        assertTrue(data.containsKey("c0") && data.containsKey("bool0") && data.containsKey("c1"));
        assertFalse(data.containsKey("bool1"));

        // Copying into a plain Bundle and back shows the data survives outside SettingsBundle.
        ConditionList loaded = new ConditionList(new SettingsBundle(new Bundle(data.toBundle())));
        assertEquals(saved.describe(res), loaded.describe(res));
        assertEquals(Xor2, loaded.getOperator(0, 1));
        // A null right side stays null after loading instead of turning into text.
        assertNull(((Condition) loaded.get(1)).getRhs());
    }

    @Test
    public void olderConditionDataIsMigrated() {
        // The same stored number means different operators at different versions: 0 and 10 at
        // version 2, 3 at version 1, 13 at version 3.
        assertEquals(Operator.Matches, stored(2, 0).getOp());
        assertEquals(Operator.MatchesRegex, stored(2, 10).getOp());
        assertEquals(Operator.Equals, stored(1, 3).getOp());
        assertEquals(Operator.Odd, stored(3, 13).getOp());
    }

    @Test
    public void loadKeepsCurrentConditions() {
        // Every current operator must come back unchanged from toData and load, with lhs and rhs
        // intact.
        for (Operator o : Operator.values()) {
            Condition loaded = (Condition) ConditionList.load(new Condition(o, "%x", "1").toData(0)).get(0);
            assertEquals(o + " %x 1", loaded.getOp() + " " + loaded.getLhs() + " " + loaded.getRhs());
        }
        // A bare Condition bundle at version 3 with no op or lhs loads as null.
        assertNull(ConditionList.load(new SettingsBundle(Condition.getTypeName(), 3)));
    }

    /** Through the constructor, after checking that ConditionList.load migrates it the same way. */
    private static Condition stored(int version, int op) {
        SettingsBundle data = new SettingsBundle(Condition.getTypeName(), version);
        data.putInt("op", op);
        data.putString("lhs", "%x");
        Condition condition = new Condition(data);
        // Both load paths must agree before the constructor's result is used.
        assertEquals(condition.getOp(), ((Condition) ConditionList.load(data).get(0)).getOp());
        return condition;
    }

    private static boolean op(Operator op, String lhs, String rhs) {
        return TextUtil.evaluate(null, false, op, lhs, rhs);
    }

    @Test
    public void operatorRules() {
        // Matches is a glob over the whole string: * spans any run, . is literal, and a prefix
        // alone such as hel does not match hello.
        assertTrue(op(Operator.Matches, "hello world", "hel*ld"));
        assertTrue(op(Operator.Matches, "a.c", "*.c"));
        assertFalse(op(Operator.Matches, "abc", "a.c"));
        assertFalse(op(Operator.Matches, "hello", "hel"));
        assertTrue(op(Operator.NotMatches, "hello", "hel"));

        // A regex only has to be found somewhere in the text; an invalid pattern such as (( gives
        // false rather than throwing.
        assertTrue(op(Operator.MatchesRegex, "xx123yy", "\\d+"));
        assertTrue(op(Operator.NotMatchesRegex, "abc", "\\d"));
        assertFalse(op(Operator.MatchesRegex, "abc", "(("));
        assertFalse(TextUtil.evaluate(null, true, Operator.MatchesRegex, "abc", "(("));
        // The second argument changes regex results: with true, NotMatchesRegex holds for abc
        // against a, although a occurs in abc.
        assertTrue(TextUtil.evaluate(null, true, Operator.NotMatchesRegex, "abc", "a"));

        // Compared as numbers: 9 < 10, unlike string order, and 2.5 equals 2.50. Text that is not
        // a number fails even NotEquals, and a null right side fails Equals.
        assertTrue(op(Operator.LessThan, "9", "10"));
        assertTrue(op(Operator.GreaterOrEqual, "2.5", "2.50"));
        assertFalse(op(Operator.NotEquals, "abc", "1"));
        assertFalse(op(Operator.Equals, "1", null));

        // Parity accepts negatives; 7.5 is not an integer, so it is not odd.
        assertTrue(op(Operator.Even, "-4", null));
        assertTrue(op(Operator.Odd, "7", null));
        assertFalse(op(Operator.Odd, "7.5", null));

        // Set / NotSet on a variable the bundle lacks
        Bundle vars = new Bundle();
        Condition set = new Condition(Operator.Set, "%missing", null);
        // The operator is passed to evaluate separately from the one the condition was built with,
        // so one Set condition is checked both ways against the same variable.
        assertFalse(set.evaluate(context, false, Operator.Set, new ExecutionState(), vars, "task"));
        assertTrue(set.evaluate(context, false, Operator.NotSet, new ExecutionState(), vars, "task"));
        vars.putString("%missing", "here");
        assertTrue(set.evaluate(context, false, Operator.Set, new ExecutionState(), vars, "task"));
    }
}
