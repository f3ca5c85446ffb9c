// Stand-in for Firebase Realtime Database: an anonymous subclass carries the generic type to read a value as.
package com.google.firebase.database;

public abstract class GenericTypeIndicator<T> {
}
