// Stand-in for Firebase Realtime Database: an unchanging view of one location's value, as a listener gets it.
package com.google.firebase.database;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class DataSnapshot {
    private final String path;
    private final Object node;
    private final String orderBy;

    DataSnapshot(String path, Object node, String orderBy) {
        this.path = path;
        this.node = node;
        this.orderBy = orderBy;
    }

    public String getKey() {
        return getRef().getKey();
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public boolean exists() {
        return node != null;
    }

    /**
     * Firebase throws a DatabaseException for a child path holding a character it forbids, such as
     * '.', '#', '$', '[' or ']'; this stub makes no such check and takes any path.
     */
    public DataSnapshot child(String childPath) {
        return new DataSnapshot(Tree.join(path, childPath), Tree.get(node, Tree.split(childPath), 0), null);
    }

    public boolean hasChild(String childPath) {
        return child(childPath).exists();
    }

    public long getChildrenCount() {
        return node instanceof Map ? ((Map<?, ?>) node).size() : 0;
    }

    /** Children in the query's order, or in key order. */
    public Iterable<DataSnapshot> getChildren() {
        List<DataSnapshot> children = new ArrayList<>();
        for (String key : Tree.sortedKeys(node, orderBy)) children.add(child(key));
        return children;
    }

    public Object getValue() {
        return Tree.toOut(node);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(Class<T> valueType) {
        return (T) Tree.convert(node, valueType);
    }

    @SuppressWarnings("unchecked")
    public <T> T getValue(GenericTypeIndicator<T> t) {
        java.lang.reflect.ParameterizedType indicator = (java.lang.reflect.ParameterizedType) t.getClass().getGenericSuperclass();
        return (T) Tree.convert(node, indicator.getActualTypeArguments()[0]);
    }

    @Override
    public String toString() {
        return "DataSnapshot { key = " + getKey() + ", value = " + getValue() + " }";
    }
}
