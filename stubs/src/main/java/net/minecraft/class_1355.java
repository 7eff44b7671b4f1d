// Stand-in for Minecraft's GoalSelector (intermediary class_1355): starts, ticks and stops goals by priority.
package net.minecraft;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class class_1355 {
    public record PrioritizedGoal(int priority, class_1352 goal) {
    }

    private final List<PrioritizedGoal> goals = new ArrayList<>();
    private final List<class_1352> running = new ArrayList<>();

    public void method_6277(int priority, class_1352 goal) {
        goals.add(new PrioritizedGoal(priority, goal));
        goals.sort(Comparator.comparingInt(PrioritizedGoal::priority));
    }

    public List<PrioritizedGoal> getGoals() { return goals; }

    public void method_6275() {
        for (class_1352 goal : new ArrayList<>(running)) {
            if (!goal.method_6266()) {
                running.remove(goal);
                goal.method_6270();
            }
        }
        // Starts every goal that can start, with no control flags, whereas Minecraft lets one goal
        // run per control and the lower priority number wins.
        for (PrioritizedGoal entry : goals) {
            class_1352 goal = entry.goal();
            if (!running.contains(goal) && goal.method_6264()) {
                running.add(goal);
                goal.method_6269();
            }
        }
        for (class_1352 goal : running) goal.method_6268();
    }
}
