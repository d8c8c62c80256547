/*
 * Opens reader screens from an Activity: a document by id, history, or notes.
 */
package com.evrira.doyao.skeleton.reader;

import android.app.Activity;

public interface ReaderNavigator {

    void openReader(Activity activity, final String documentId);

    void goToMyReaderHistory(Activity activity);

    void goToMyNote(Activity activity);
}
