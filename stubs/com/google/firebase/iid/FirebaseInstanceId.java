// Stand-in for Firebase's instance id: no push service exists on this host, so asking for the
// instance id gives a task that has failed, and the app goes on without a token.
package com.google.firebase.iid;

import com.google.android.gms.tasks.Task;

public class FirebaseInstanceId {
	private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

	public static FirebaseInstanceId getInstance() {
		return INSTANCE;
	}

	public Task<InstanceIdResult> getInstanceId() {
		return new Task<InstanceIdResult>(null, new java.io.IOException("SERVICE_NOT_AVAILABLE"));
	}
}
