package unnamed;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;

/**
 * Stand-in for Android Compose UI's composer: each composition builds plain android.widget views
 * into the root, replacing the last composition's views. Remembered values and changed checks are
 * kept per group (found by its key and place among its siblings) from one composition to the next.
 */
public final class UiComposer {
    public final Context context;
    private final ViewGroup root;
    public boolean inserting;
    public int compoundKeyHash;
    private final LocalMap locals = new LocalMap();
    private Map<String, List<Object>> slots = new HashMap<>();
    private Map<String, List<Object>> nextSlots = new HashMap<>();
    private final ArrayDeque<Group> groups = new ArrayDeque<>();
    private final ArrayDeque<UiNode> nodes = new ArrayDeque<>();

    private static final class Group {
        final String path;
        final List<Object> slots;
        final boolean inserting;
        final Map<String, Integer> children = new HashMap<>();
        int cursor;

        Group(String path, List<Object> slots, boolean inserting) {
            this.path = path;
            this.slots = slots;
            this.inserting = inserting;
        }
    }

    public UiComposer(Context context, ViewGroup root) {
        this.context = context;
        this.root = root;
    }

    /** Composes content into the root; groups not composed this time forget what they remembered. */
    public void compose(Runnable content) {
        nextSlots = new HashMap<>();
        UiNode top = new UiNode();
        nodes.push(top);
        startGroup("root");
        content.run();
        groups.pop();
        nodes.pop();
        slots = nextSlots;
        // Each composition throws away and rebuilds every view, so view state such as focus or
        // scroll is lost; Compose updates its existing nodes in place.
        root.removeAllViews();
        for (View child : top.children) {
            root.addView(child);
        }
    }

    private void startGroup(String key) {
        Group parent = groups.peek();
        int index = parent == null ? 0 : parent.children.merge(key, 1, Integer::sum) - 1;
        String path = (parent == null ? "" : parent.path + "/") + key + "#" + index;
        List<Object> previous = slots.get(path);
        boolean fresh = previous == null || (parent != null && parent.inserting);
        List<Object> list = fresh ? new ArrayList<>() : previous;
        nextSlots.put(path, list);
        groups.push(new Group(path, list, fresh));
        inserting = fresh;
        compoundKeyHash = path.hashCode();
    }

    public void startReplaceGroup(int key) {
        startGroup(String.valueOf(key));
    }

    public void startReusableNode() {
        startGroup("node");
    }

    public void createNode(NodeConstructor constructor) {
        nodes.push(constructor.create());
    }

    public void useNode() {
        // A new node is made each time, while Compose's useNode reuses the node from the last
        // composition.
        nodes.push(NodeSetters.CONSTRUCTOR.create());
    }

    /** Ends the innermost group; for a node, its view is built and handed to the enclosing node. */
    public void endGroup(boolean isNode) {
        if (isNode) {
            UiNode node = nodes.pop();
            addView(node.build(context));
        }
        groups.pop();
        Group parent = groups.peek();
        inserting = parent != null && parent.inserting;
    }

    UiNode currentNode() {
        return nodes.peek();
    }

    void pushNode(UiNode node) {
        nodes.push(node);
    }

    UiNode popNode() {
        return nodes.pop();
    }

    void addView(View view) {
        nodes.peek().children.add(view);
    }

    /**
     * Always false, and skipToGroupEnd does nothing, so every composable body runs again on each
     * composition; Compose's composer skips groups whose inputs are unchanged.
     */
    public boolean isSkipping() {
        return false;
    }

    public void skipToGroupEnd() {
    }

    public LocalMap currentLocalMap() {
        return locals;
    }

    public Object consume(LocalKey key) {
        return locals.get(key);
    }

    public Object rememberedValue() {
        Group group = groups.peek();
        if (group.inserting) {
            return ComposerMarkers.EMPTY;
        }
        int index = group.cursor++;
        return index < group.slots.size() ? group.slots.get(index) : ComposerMarkers.EMPTY;
    }

    public void updateRememberedValue(Object value) {
        Group group = groups.peek();
        if (group.inserting) {
            group.slots.add(value);
            group.cursor++;
            return;
        }
        while (group.slots.size() < group.cursor) {
            group.slots.add(ComposerMarkers.EMPTY);
        }
        group.slots.set(group.cursor - 1, value);
    }

    public boolean changedObject(Object value) {
        if (Objects.equals(rememberedValue(), value)) {
            return false;
        }
        updateRememberedValue(value);
        return true;
    }

    public boolean changedInt(int value) {
        return changedObject(value);
    }

    public boolean changedBoolean(boolean value) {
        return changedObject(value);
    }
}
