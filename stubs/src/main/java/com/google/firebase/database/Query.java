// Stand-in for Firebase Realtime Database: a location with an optional child ordering and first-n limit;
// listeners are kept by the FirebaseDatabase of the current application.
package com.google.firebase.database;

public class Query {
    final String path;
    final String orderBy;
    final int limit;

    Query(String path, String orderBy, int limit) {
        this.path = path;
        this.orderBy = orderBy;
        this.limit = limit;
    }

    public Query orderByChild(String key) {
        return new Query(path, key, limit);
    }

    public Query limitToFirst(int n) {
        // Firebase throws IllegalArgumentException for a limit below one. No check is made here,
        // and result() treats a limit of zero or less as no limit.
        return new Query(path, orderBy, n);
    }

    public DatabaseReference getRef() {
        return new DatabaseReference(path);
    }

    public ValueEventListener addValueEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false, false);
        return listener;
    }

    public void addListenerForSingleValueEvent(ValueEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, false, true);
    }

    public ChildEventListener addChildEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().listen(this, listener, true, false);
        return listener;
    }

    public void removeEventListener(ValueEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener, false);
    }

    public void removeEventListener(ChildEventListener listener) {
        FirebaseDatabase.getInstance().unlisten(this, listener, true);
    }

    boolean sameAs(Query other) {
        return path.equals(other.path) && limit == other.limit
                && (orderBy == null ? other.orderBy == null : orderBy.equals(other.orderBy));
    }
}
