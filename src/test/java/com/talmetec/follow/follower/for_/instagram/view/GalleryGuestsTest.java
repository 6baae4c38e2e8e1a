package com.talmetec.follow.follower.for_.instagram.view;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.talmetec.follow.follower.for_.instagram.R;
import com.talmetec.follow.follower.for_.instagram.host.PhotoNetworkServer;
import com.talmetec.follow.follower.for_.instagram.preferences.AppPreferences;
import com.talmetec.follow.follower.for_.instagram.view.activity.AllCommentsActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.AllLikesActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GalleryPhotoActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.GuestsUnfollowersActivity;
import com.talmetec.follow.follower.for_.instagram.view.activity.UserActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import java.lang.reflect.Field;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** Jobs 8 (gallery and photo viewer) and 9 (unfollowers and non-followers). */
@RunWith(RobolectricTestRunner.class)
public class GalleryGuestsTest extends ScreenTestBase {

    private static boolean waitCount(final AdapterView<?> list, final int count) {
        return waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                Adapter adapter = list.getAdapter();
                return adapter != null && adapter.getCount() == count;
            }
        }, 3000);
    }

    private static int likeIcon(View page) {
        ImageView like = page.findViewById(R.id.likeIV);
        return like.getDrawable() == null ? 0 : Shadows.shadowOf(like.getDrawable()).getCreatedFromResId();
    }

    private static View page(FragmentActivity activity, int containerId, int position) {
        return activity.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + containerId + ":" + position).getView();
    }

    /** The grid of anna's posts (newest first), the viewer of the second one. */
    private GalleryPhotoActivity openSecondPhoto() throws Exception {
        logInAsAnna();
        AppPreferences.setPaidVersion(context, true);
        Intent intent = new Intent(context, GalleryActivity.class).putExtra(GalleryActivity.USER_ID, ANNA_ID);
        GalleryActivity gallery = start(GalleryActivity.class, intent);
        AdapterView<?> grid = gallery.findViewById(R.id.gridView);
        // 6 posts over pages of 4: the second page comes from the endless scroll.
        assertTrue(waitCount(grid, 6));
        grid.performItemClick(null, 1, 1);
        Intent photo = nextStarted(gallery);
        assertEquals(1, photo.getIntExtra(GalleryPhotoActivity.SELECT_POSITION, -1));
        return start(GalleryPhotoActivity.class, photo);
    }

    @Test
    public void photoShowsLikersLikesAndTakesAComment() throws Exception {
        GalleryPhotoActivity viewer = openSecondPhoto();
        View page = page(viewer, R.id.imageVP, 1);
        assertFalse(((TextView) page.findViewById(R.id.dateTV)).getText().toString().isEmpty());
        assertEquals("❤ boris, clara, elena, greta", ((TextView) page.findViewById(R.id.likesTV)).getText().toString());
        page.findViewById(R.id.likeIV).performClick();
        assertEquals(R.mipmap.ic_favorite_red_24dp, likeIcon(page));

        page.findViewById(R.id.likeListLL).performClick();
        Intent likes = nextStarted(viewer);
        assertEquals("1005_101", likes.getStringExtra(AllLikesActivity.MEDIA_ID));
        // The like sent above is counted on the server: anna is the fifth liker.
        assertTrue(waitCount((ListView) start(AllLikesActivity.class, likes).findViewById(R.id.listLV), 5));

        page.findViewById(R.id.commentListLL).performClick();
        AllCommentsActivity comments = start(AllCommentsActivity.class, nextStarted(viewer));
        ListView list = comments.findViewById(R.id.listLV);
        assertTrue(waitCount(list, 2));
        ((EditText) comments.findViewById(R.id.messageET)).setText("Lovely");
        comments.findViewById(R.id.sendBTN).performClick();
        assertTrue(waitCount(list, 3));
        list.performItemClick(null, 2, 2);
        Intent profile = nextStarted(comments);
        assertEquals(UserActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("anna", profile.getStringExtra(UserActivity.USER_NAME));
    }

    @Test
    public void unlikeIsKeptWhenThePhotoIsOpenedAgain() throws Exception {
        GalleryPhotoActivity viewer = openSecondPhoto();
        View page = page(viewer, R.id.imageVP, 1);
        page.findViewById(R.id.likeIV).performClick();
        settle();
        page.findViewById(R.id.likeIV).performClick();
        assertEquals(R.mipmap.ic_favorite_border_white_24dp, likeIcon(page));
        settle();
        Intent again = new Intent(context, GalleryPhotoActivity.class).putExtra(GalleryPhotoActivity.SELECT_POSITION, 1);
        GalleryPhotoActivity reopened = start(GalleryPhotoActivity.class, again);
        assertTrue(R.mipmap.ic_favorite_red_24dp != likeIcon(page(reopened, R.id.imageVP, 1)));
    }
}
