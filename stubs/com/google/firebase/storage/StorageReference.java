// Stand-in for Firebase Storage (StorageReference): in-memory replacement, not the real SDK.
package com.google.firebase.storage;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.TaskCompletionSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

public class StorageReference {
    private final String path;

    StorageReference(String path) {
        this.path = path;
    }

    public StorageReference child(String p) {
        return new StorageReference(path.isEmpty() ? p : path + "/" + p);
    }

    // Copies the content into the store later, on the main thread.
    public UploadTask putFile(final Uri uri) {
        final TaskCompletionSource<UploadTask.TaskSnapshot> t = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                try {
                    File f = file();
                    f.getParentFile().mkdirs();
                    InputStream in = app().getContentResolver().openInputStream(uri);
                    FileOutputStream out = new FileOutputStream(f);
                    byte[] b = new byte[8192];
                    for (int n; (n = in.read(b)) > 0; ) out.write(b, 0, n);
                    in.close();
                    out.close();
                    t.setResult(new UploadTask.TaskSnapshot());
                } catch (Exception e) {
                    t.setException(e);
                }
            }
        });
        return new UploadTask(t.getTask());
    }

    // A file:// Uri of the stored object; fails when nothing is stored there.
    public Task<Uri> getDownloadUrl() {
        final TaskCompletionSource<Uri> t = new TaskCompletionSource<>();
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                File f = file();
                if (f.exists()) t.setResult(Uri.fromFile(f));
                else t.setException(new Exception("Object does not exist at location."));
            }
        });
        return t.getTask();
    }

    private File file() {
        return new File(app().getFilesDir(), "storage/" + path);
    }

    // The running application, as Android's ActivityThread gives it.
    private static Context app() {
        try {
            return (Context) Class.forName("android.app.ActivityThread").getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
