package com.velvolor.dic;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * A node of a dictionary tree: a name, an optional value and named children kept in the order
 * they were first added. Children are addressed by dotted paths ("TOP_PLAYER.TOP_VIP").
 */
public class DicNode {
    private final String nodeName;
    String value;
    private final List<DicNode> childList = new ArrayList<>();
    private final Map<String, DicNode> childByName = new HashMap<>();

    public DicNode(String nodeName) {
        this.nodeName = nodeName;
    }

    public String getNodeName() {
        return nodeName;
    }

    /**
     * The node's own value, or null when it has none.
     */
    public String getValue() {
        return value;
    }

    public List<DicNode> getChildList() {
        return childList;
    }

    /**
     * The node at the dotted path below this one, or null when a segment is missing.
     */
    public DicNode getChild(String path) {
        DicNode node = this;
        for (String name : path.split("\\.", -1)) {
            node = node.childByName.get(name);
            if (node == null) return null;
        }
        return node;
    }

    /**
     * The value at the dotted path, or null when the node is missing or has no value.
     */
    public String getString(String path) {
        DicNode node = getChild(path);
        return node == null ? null : node.value;
    }

    /**
     * The node at the dotted path, created with its missing parents (which get no value).
     */
    protected DicNode createChild(String[] names) {
        DicNode node = this;
        for (String name : names) {
            DicNode child = node.childByName.get(name);
            if (child == null) {
                child = new DicNode(name);
                node.childByName.put(name, child);
                node.childList.add(child);
            }
            node = child;
        }
        return node;
    }

    /**
     * The subtree as lines of the text format, paths relative to this node.
     */
    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        for (DicNode child : childList) child.append(sb, "");
        return sb.toString();
    }

    private void append(StringBuilder sb, String prefix) {
        String path = prefix + nodeName;
        sb.append(path);
        if (value != null) sb.append('=').append(value.replace("\\", "\\\\").replace("\n", "\\n"));
        sb.append('\n');
        for (DicNode child : childList) child.append(sb, path + ".");
    }
}
