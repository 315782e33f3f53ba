/*
 * Checks the page bridge's download and stored-file calls against Robolectric shadows. A download
 * waits for write permission, then goes to the download manager with the Downloads folder and the
 * part id as its target. The completion broadcast then makes the app tell the page of success or
 * failure. Lookups and deletes of stored parts must stay inside Downloads, and playing a stored
 * part waits for read permission. The helpers grant and completeDownload answer for the user and
 * the system, so a permission request or a queued download must already exist when they are
 * called.
 */
package com.dornemex.glwiz;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDownloadManager;

import java.io.File;

public class DownloadTest extends AppHost {

    /**
     * Downloads folder on the shadow external storage, where the app is expected to keep each part
     * as <id>.mp3.
     */
    private static File downloads() {
        return new File(Environment.getExternalStorageDirectory(), Environment.DIRECTORY_DOWNLOADS);
    }

    /** Answers the app's last permission request as the user would. */
    private void grant(String permission) {
        // Checks that the app asked, with request code 1, for exactly this one permission. It then
        // grants it in the shadow application and delivers the result, so the app sees both the
        // granted state and the callback.
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(1, request.requestCode);
        assertArrayEquals(new String[] {permission}, request.requestedPermissions);
        shadowOf(activity.getApplication()).grantPermissions(permission);
        activity.onRequestPermissionsResult(1, request.requestedPermissions, new int[] {PackageManager.PERMISSION_GRANTED});
    }

    /**
     * Gives the request stored under activity.downloadID the given status and sends the completion
     * broadcast. idle(0) follows so that the receiver's page calls are made before the caller
     * checks them.
     */
    private void completeDownload(int status) {
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        ShadowDownloadManager shadow = shadowOf(manager);
        DownloadManager.Request request = shadow.getRequest(activity.downloadID);
        shadowOf(request).setStatus(status);
        activity.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE));
        idle(0);
    }

    @Test
    public void downloadAsksForStorageThenReportsItsEnd() {
        signIn();
        glJS.downloadMP3("http://media.test/part.mp3", "42");
        DownloadManager manager = (DownloadManager) activity.getSystemService(Context.DOWNLOAD_SERVICE);
        assertEquals(0, shadowOf(manager).getRequestCount());
        // An empty result, as from a dismissed dialog, must leave the download unqueued.
        activity.onRequestPermissionsResult(1, new String[0], new int[0]);
        assertEquals("a dismissed dialog grants nothing", 0, shadowOf(manager).getRequestCount());
        grant(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        assertEquals(1, shadowOf(manager).getRequestCount());
        DownloadManager.Request request = shadowOf(manager).getRequest(activity.downloadID);
        assertEquals("http://media.test/part.mp3", shadowOf(request).getUri().toString());
        // The second argument names the file, so part 42 is saved as 42.mp3 in Downloads.
        assertTrue(shadowOf(request).getDestination().getPath().endsWith("/" + Environment.DIRECTORY_DOWNLOADS + "/42.mp3"));

        completeDownload(DownloadManager.STATUS_SUCCESSFUL);
        assertTrue(pageGot("javascript:oGlobal.showErrMsgImage('skin/images/live/download-succ-msg.png')"));
        assertTrue(pageGot("javascript:oArchive.onPartDownloaded()"));

        // Write permission is already granted, so part 43 is queued at once, and its failed status
        // yields the failure image.
        glJS.downloadMP3("http://media.test/part.mp3", "43");
        completeDownload(DownloadManager.STATUS_FAILED);
        assertTrue(pageGot("javascript:oGlobal.showErrMsgImage('skin/images/live/download-fail-msg.png')"));
    }

    @Test
    public void downloadedFilesAreFoundAndDeletedOnlyInDownloads() throws Exception {
        signIn();
        assertFalse(glJS.doesFileExist("42"));
        downloads().mkdirs();
        File part = new File(downloads(), "42.mp3");
        assertTrue(part.createNewFile());
        assertTrue(glJS.doesFileExist("42"));
        File outside = new File(Environment.getExternalStorageDirectory(), "x.mp3");
        assertTrue(outside.createNewFile());
        // The name would point one folder up, out of Downloads, so the file there must survive the
        // delete.
        glJS.deleteFile("../x");
        assertTrue(outside.exists());
        glJS.deleteFile("42");
        assertFalse(part.exists());
        assertFalse(glJS.doesFileExist("42"));
    }

    @Test
    public void playingADownloadedPartAsksToReadFirst() {
        String path = new File(downloads(), "42.mp3").getAbsolutePath();
        media(path, 60000);
        signIn();
        // The play_mp3_file_ prefix names a stored part that maps to Downloads/42.mp3. No player
        // is created until read permission is granted.
        glJS.Play("[{\"url\":\"play_mp3_file_42.mp3\"}]", "true", "Archive", "1", "");
        idle(0);
        assertNull(player(path));
        grant(Manifest.permission.READ_EXTERNAL_STORAGE);
        idle(0);
        assertTrue(playing(path));
    }
}
