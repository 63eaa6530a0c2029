/*
 * Checks that ChoosePicActivity stays open when the gallery returns a content URI whose query
 * gives a cursor with a _data column but no rows, with external storage reported as mounted.
 */
package com.ixvira.ffhj.ui;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;

import com.ixvira.ffhj.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboCursor;
import org.robolectric.shadows.ShadowEnvironment;

import java.util.Collections;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

/** 选择图片：相册给回的图片没有文件路径 */
@RunWith(RobolectricTestRunner.class)
public class ChoosePicActivityTest {

    @Test
    public void aGalleryPictureWithoutAPathDoesNotCrash() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ChoosePicActivity pick = Robolectric.buildActivity(ChoosePicActivity.class).setup().get();
        // Tapping from_photo records a start-for-result. Its intent is replayed with RESULT_OK so
        // the request code matches.
        pick.findViewById(R.id.from_photo).performClick();
        Uri uri = Uri.parse("content://media/external/images/media/1");
        RoboCursor cursor = new RoboCursor();
        cursor.setColumnNames(Collections.singletonList("_data")); // 没有行
        // The empty cursor is registered for exactly the returned URI, so looking up the picture's
        // path finds no row.
        shadowOf(pick.getContentResolver()).setCursor(uri, cursor);
        shadowOf(pick).receiveResult(shadowOf(pick).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(uri));
        assertFalse(pick.isFinishing());
    }
}
