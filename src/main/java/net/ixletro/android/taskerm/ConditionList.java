/*
 * Holds an ordered list of conditions joined by boolean operators and evaluates it with operator
 * precedence. A parallel operators list keeps one entry per condition: entry i joins condition i
 * to condition i+1, and the last entry is a spare default, so adding and removing keep both lists
 * the same length. Evaluation splits the list at the loosest operator present, evaluates each
 * piece recursively at the next tighter level, and combines the piece results as and, or, or
 * exactly-one. The list saves to and loads from a settings bundle as numbered condition and
 * operator entries, and can be described as text with operator symbols.
 */
package net.ixletro.android.taskerm;

import android.content.Context;
import android.content.res.Resources;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;
import java.util.function.Predicate;

/**
 * Elements are Condition objects in a raw ArrayList; the add, remove and subList overrides go
 * through methods that keep operators aligned with the conditions.
 */
public class ConditionList extends ArrayList implements Storable {
    /**
     * Indexed by ConditionOperator ordinal, so the order must follow the enum declaration: And
     * maps to "&" and Xor2 to "X|+".
     */
    private static final String[] symbols = {"&", "|", "X|", "&+", "|+", "X|+" };

    /**
     * Loosest binding first: evaluation splits on Xor before Or before And, then does the same for
     * the 2 variants, so And2 binds tightest. Example: A | B & C evaluates as A | (B & C).
     */
    private static final ConditionOperator[] precedence = {
            ConditionOperator.Xor,
            ConditionOperator.Or,
            ConditionOperator.And,
            ConditionOperator.Xor2,
            ConditionOperator.Or2,
            ConditionOperator.And2
    };

    /**
     * Label resource ids in enum ordinal order, like symbols; longLabels uses different ids only
     * for the last three operators.
     */
    private static final int[] shortLabels = {
            R.string.word_and,
            R.string.word_or,
            R.string.bl_major_xor,
            R.string.bl_minor_and,
            R.string.bl_minor_or,
            R.string.bl_minor_xor };    

    private static final int[] longLabels = {
            R.string.word_and,
            R.string.word_or,
            R.string.bl_major_xor,
            R.string.bl_minor_and_long,
            R.string.bl_minor_or_long,
            R.string.bl_minor_xor_long };         

    /**
     * Operator given to every newly added condition, so a new join is And until setOperator
     * changes it.
     */
    private static ConditionOperator defaultOperator = ConditionOperator.And;

    /**
     * Stays null until the first addCondition; getOperator, setOperator and removeAt warn when it
     * is null.
     */
    private List<ConditionOperator> operators = null;

    public static enum ConditionOperator { And, Or, Xor, And2, Or2, Xor2 }        

    public ConditionList() {}            

    /**
     * Keeps the caller's operators list itself rather than a copy, so a change made through either
     * list is seen by both.
     */
    public ConditionList(List<Condition> conditions, List<ConditionOperator> operators) {
        this.operators = operators;
        addAll(conditions);
    }        

    /**
     * Reads conditions and operators by increasing index until a condition key is missing. The
     * last condition has no operator key, which also stops the loop, matching what save writes.
     * setOperator can write at index because addCondition has just appended a default slot there.
     * An unknown operator name makes valueOf throw IllegalArgumentException.
     */
    public ConditionList(SettingsBundle bundle) {
        int index = 0;
        while (true) {
            String key = SettingsBundle.key("c", index);
            if (!bundle.containsKey(key)) break;
            addCondition(new Condition(bundle.getBundle(key)));

            String boolKey = SettingsBundle.key("bool", index);
            if (!bundle.containsKey(boolKey)) break;
            String booleanString = bundle.getString(boolKey);
            setOperator(index, index+1, ConditionOperator.valueOf(booleanString));

            index++;
        }    
    }

    public ConditionList(Condition c) {
        addCondition(c);
    }

    public static ConditionOperator getDefaultOperator() {
        return defaultOperator;
    }

    public static String[] getShortLabels(Resources resources) {
        return ResourceUtil.getStrings(resources, shortLabels);        
    }    

    public static String[] getLongLabels(Resources resources) {
        return ResourceUtil.getStrings(resources, longLabels);
    }      

    /**
     * Builds a one-condition list from the data, or returns null when Condition.fromData returns
     * null; no operators are read.
     */
    public static ConditionList load(SettingsBundle data) {
        Condition c = Condition.fromData(data);
        ConditionList cl;
        if (c != null) {
            cl = new ConditionList();
            cl.addCondition(c);
        }
        else {
            cl = null;
        }    
        return cl;
    }

    public static String getTag() {
        return "ConditionList";
    }

    public static String symbolFor(ConditionOperator bool) {
        return symbols[bool.ordinal()];
    }

    /**
     * Xor and Xor2 are neither and nor or; evaluateGroup treats that case as exactly-one.
     */
    private static boolean isAnd(ConditionOperator bool) {
        switch (bool) {
            case And: case And2: return true;
            case Or: case Or2: case Xor: case Xor2: return false;    
        }    
        return false;
    }

    private static boolean isOr(ConditionOperator bool) {
        switch (bool) {
            case Or: case Or2: return true;
            case And: case And2: case Xor: case Xor2: return false;    
        }    
        return false;
    }

    /**
     * Splits group wherever the joining operator equals gBool, evaluates each piece with the next
     * operator in precedence, and combines the piece results according to gBool. A one-condition
     * group evaluates its condition directly; a larger group with no gBool join between its
     * members is passed down unchanged to the next level. Example: A | B & C finds no pivot at
     * Xor, splits at Or into [A] and [B, C], and [B, C] then splits at And into [B] and [C]. A
     * null gBool on a group larger than one leaves the result false.
     */
    private static boolean evaluateGroup(
            Context context, boolean edit, ExecutionState state, Bundle runContTaskVars, ConditionList group, ConditionOperator gBool, String taskName) {
        boolean result = false;
        if (group.size() == 1)
            result = ((Condition) group.get(0)).evaluate(context, edit, ((Condition) group.get(0)).getOp(), state, runContTaskVars, taskName);
        else {
            if (gBool != null) {
                // initial: group is whole list, group bool is first model precedent
                List<Integer> pivots = new LinkedList<Integer>();
                ConditionOperator nextPivotBool = null;
                int precedenceIndex = precedenceOf(gBool);
                if (precedenceIndex + 1 < precedence.length) {
                    nextPivotBool = precedence[precedenceIndex + 1];
                }    

                // find sublists dominated by the group bool
                for (int i=0; i < group.size() - 1; i++) {
                    ConditionOperator bool = group.getOperator(i, i+1);
                    if (bool == gBool)      // these should produce sublists
                        pivots.add(i); 
                }    
                if (pivots.size() > 0) {
                    // subdivide and recurse
                    List<ConditionList> trueSubGroups = new ArrayList<ConditionList>();
                    {
                        // Each piece runs from groupStart through its pivot inclusive. Example:
                        // four conditions with pivots 0 and 2 give pieces [0,1), [1,3) and [3,4).
                        int groupStart = 0;
                        for (Integer groupEnd: pivots) {
                            trueSubGroups.add(group.subConditions(groupStart, groupEnd + 1));
                            groupStart = groupEnd + 1;
                        }
                        // add the last sublist
                        trueSubGroups.add(group.subConditions(groupStart, group.size()));
                    }    

                    // loop, recursing as appropriate
                    boolean allSub = isAnd(gBool), anySub = false, allOk = false;
                    if (!allSub && isOr(gBool))
                        anySub = true;
                    int subSetEqual = 0;
                    int subGroupIndex = 0;
                    // Stops early, leaving later pieces unevaluated: on the first false piece for
                    // and, the first true piece for or, and the second true piece for xor.
                    while (subGroupIndex < trueSubGroups.size()) {
                        ConditionList subList = trueSubGroups.get(subGroupIndex);
                        boolean innerResult = evaluateGroup(context, edit, state, runContTaskVars, subList, nextPivotBool, taskName);
                        if (allSub) {
                            if (!innerResult) break;    // one false means false
                        }
                        else if (anySub) {
                            if (innerResult) {
                                allOk = true;
                                break;
                            }    
                        }
                        else {
                            if (innerResult) subSetEqual++;
                            if (subSetEqual > 1) break;    // multiple true means false 
                        }    
                        subGroupIndex++;
                    }    
                    // must have looped to the end
                    if (subGroupIndex == trueSubGroups.size() ) {
                        result = allSub || (!anySub && (subSetEqual == 1));
                    }    
                    else
                        result = allOk;
                }    
                else
                    result = evaluateGroup(context, edit, state, runContTaskVars, group, nextPivotBool, taskName);
            }    
        }
        return result;
    }    

    /**
     * Finds gBool's position in precedence by linear search; a value not found, such as null, logs
     * a warning and returns 0, the Xor level.
     */
    public static int precedenceOf(ConditionOperator gBool) {
        int index;
        for (index = 0; index < precedence.length; index++)
            if (precedence[index] == gBool)
                break;
        if (index == precedence.length) {
            Logger.warn("CL", "gbpi: " + gBool + ": no precedence info");
            index = 0;
        }
        return index;    
    }

    @Override
    public Object remove(int idx) {
        return removeAt(idx);
    }

    /**
     * Removes the condition and the operator after it, so the previous operator then joins to the
     * next condition. Example: A & B | C has operators [&, |, And]; removeAt(1) leaves [&, And],
     * giving A & C. With operators null it warns and still removes the condition.
     */
    public Condition removeAt(int idx) {
        if (operators == null)
            Logger.warn("CL", "remove: null bools");
        else
            operators.remove(idx);
        return (Condition)super.remove(idx);
    }            

    /**
     * Only index1 is used: the result is the operator stored after condition index1. With no
     * operators list it warns and returns And.
     */
    public ConditionOperator getOperator(int index1, int index2) {
        if (operators == null) {
            Logger.warn("CL", "getBool: is null");
            return ConditionOperator.And;
        }    
        else
            return operators.get(index1);
    }


    /**
     * Also uses only index1 and overwrites an existing slot, so the slot must already exist, as
     * addCondition creates it.
     */
    public void setOperator(int index1, int index2, ConditionOperator operator) {
        if (operators == null)
            Logger.warn("CL", "setBool: null bools");
        else {
            operators.set(index1, operator);
        }    
    }

    @Override
    public boolean add(Object c) { return addCondition((Condition)c); }

    /**
     * Appends defaultOperator for every condition, including the last one, so after each call
     * operators.size() equals size().
     */
    public boolean addCondition(Condition c) {
        if (operators == null)
            operators = new ArrayList<ConditionOperator>();
        operators.add(defaultOperator);                
        return super.add(c);
    }

    /**
     * Example: conditions a and b joined by Or give "a | b", where each part is that condition's
     * own describe text.
     */
    public String describe(Resources r) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < size(); i++) {
            sb.append(((Condition) get(i)).describe(r));
            if (i < size() - 1) {
                sb.append(' ');
                sb.append(symbolFor(getOperator(i, i+1)));
                sb.append(' ');
            }
        }
        return sb.toString();
    }    

    @Override
    public SettingsBundle save(int flags) {
        SettingsBundle bundle = new SettingsBundle(getTag(), getVersion());
        for (int i = 0; i < size(); i++) {
            bundle.put(SettingsBundle.key("c", i), ((Condition) get(i)).toData(flags));
            if (i < size() - 1)
                bundle.putString(SettingsBundle.key("bool", i), operators.get(i).toString());
        }                            
        return bundle;
    }    

    public static int getVersion(){ return 1; }

    /**
     * An empty list evaluates to true; otherwise evaluation starts at the loosest level,
     * precedence[0].
     */
    public boolean evaluate(Context context, boolean edit, ExecutionState state, Bundle runContTaskVars, String taskName) {
        if (size() == 0)
            return true;
        else
            return evaluateGroup(context, edit, state, runContTaskVars, this, precedence[0], taskName);
    }    

    @Override
    public List subList(int start, int end) {
        return subConditions(start, end);
    }

    // conditions are copied into the new list, operators stay a view of this list's operators
    public ConditionList subConditions(int start, int end) {
        List<Condition> conditions = (List<Condition>)super.subList(start, end);
        List<ConditionOperator> subOperators = operators.subList(start, end);
        return new ConditionList(conditions, subOperators);
    }    

    /**
     * Returns true at the first condition whose left side, or right side for a non-unary op,
     * passes the predicate; an empty list gives false.
     */
    public boolean matchesAny(Predicate predicate) {
        for (Object o: this) {
            Condition c = (Condition) o;
            // The right-hand side is tested only when the condition's op takes one.
            if (predicate.test(c.getLhs()))
                return true;
            else if (!TextUtil.isUnaryOperator(c.getOp()))
                if (predicate.test(c.getRhs()))
                    return true;
        }
        return false;
    }

    /**
     * One entry per condition, in list order, holding its left-hand side.
     */
    public String[] getNames() {
        String[] names = new String[size()];
        for (int i = 0; i < size(); i++)
            names[i] = ((Condition)get(i)).getLhs();
        return names;
    }    
}
