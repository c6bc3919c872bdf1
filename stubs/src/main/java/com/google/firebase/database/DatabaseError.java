// Stand-in for Firebase's realtime database: an error; the in-memory database raises none.
package com.google.firebase.database;

public class DatabaseError {}
