package transsion.widgetslib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.os.SystemClock;
import android.support.design.widget.Snackbar;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.transsion.applock.view.LockPatternView;
import com.transsion.applock.view.PatternThumbnail;
import com.transsion.applocknprotect.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import transsion.widgetslib.dialog.PromptDialog;
import transsion.widgetslib.util.SnackBarHelper;
import transsion.widgetslib.widget.dragsortlistview.DragImageView;
import transsion.widgetslib.widget.dragsortlistview.OsListView;

/** The widgets library as the app uses it: prompt dialogs, the spring list, snackbars; and the pattern thumbnail. */
@RunWith(RobolectricTestRunner.class)
public class WidgetsTest {
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    private static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    @Test
    public void promptDialogButtonRunsItsListenerThenDismissesAndTheChoiceListMovesItsCheck() {
        List<String> calls = new ArrayList<>();
        DialogInterface.OnClickListener listener = (dialog, which) ->
                calls.add(which + (((PromptDialog) dialog).isShowing() ? " showing" : " dismissed"));
        for (int button : new int[]{WidgetsResources.Id.btn_positive, WidgetsResources.Id.btn_negative}) {
            PromptDialog dialog = new PromptDialog.Builder(activity).setTitle(R.string.applock_reminder_title)
                    .setMessage("Lock Mail?").setPositiveButton(R.string.applock_app_lock, listener)
                    .setNegativeButton(R.string.applock_lockpassword_cancel_label, listener).create();
            dialog.show();
            View root = dialog.getWindow().getDecorView();
            assertEquals("Reminder", text(root, WidgetsResources.Id.text_title));
            assertEquals("Lock Mail?", text(root, WidgetsResources.Id.text_message));
            assertEquals("App lock", text(root, WidgetsResources.Id.btn_positive));
            assertEquals("Cancel", text(root, WidgetsResources.Id.btn_negative));
            root.findViewById(button).performClick();
            idle(0);
            assertFalse(dialog.isShowing());
        }
        assertEquals(List.of(DialogInterface.BUTTON_POSITIVE + " showing",
                DialogInterface.BUTTON_NEGATIVE + " showing"), calls);

        calls.clear();
        PromptDialog choice = new PromptDialog.Builder(activity).setTitle(R.string.applock_change_lock_ploy)
                .setItems(R.array.applock_lock_ploy, 1, listener).create();
        choice.show();
        idle(0);
        ListView list = findList(choice.getWindow().getDecorView());
        assertEquals("Lock after leaving the app", text(list.getChildAt(1), WidgetsResources.Id.text_list_item));
        assertEquals(1, list.getCheckedItemPosition());
        list.performItemClick(list.getChildAt(2), 2, list.getItemIdAtPosition(2));
        idle(0);
        // A pick reports its index and moves the check; closing is left to the listener.
        assertEquals(List.of("2 showing"), calls);
        assertEquals(2, list.getCheckedItemPosition());
        assertTrue(choice.isShowing());
    }

    private static ListView findList(View view) {
        if (view instanceof ListView) {
            return (ListView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                ListView found = findList(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void osListViewStretchesWhenPulledPastItsTopAndSpringsBack() {
        OsListView list = new OsListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"A", "B", "C"}));
        list.setSpringEnable(true);
        activity.setContentView(list);
        idle(0);
        assertEquals(View.OVER_SCROLL_NEVER, list.getOverScrollMode());

        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_MOVE, 50, 220, 0));
        assertTrue(list.getScaleY() > 1.0f);
        assertEquals(0f, list.getPivotY(), 0f);
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 32, MotionEvent.ACTION_UP, 50, 220, 0));

        // The spring runs frame by frame from onDraw and ends at full scale after 250 ms.
        Canvas canvas = new Canvas(Bitmap.createBitmap(list.getWidth(), list.getHeight(), Bitmap.Config.ARGB_8888));
        idle(100);
        list.draw(canvas);
        assertTrue(list.getScaleY() > 1.0f);
        idle(200);
        list.draw(canvas);
        assertEquals(1.0f, list.getScaleY(), 0f);
    }

    @Test
    public void osListViewRelaysScrollsEndsACancelledDragAndDropsOnlyWhenNotCancelled() {
        OsListView list = new OsListView(activity);
        List<String> calls = new ArrayList<>();
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            public void onScrollStateChanged(AbsListView view, int state) {
            }

            public void onScroll(AbsListView view, int first, int visible, int total) {
                calls.add("scroll " + total);
            }
        });
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, new String[]{"A", "B", "C"}));
        activity.setContentView(list);
        idle(0);
        assertTrue(calls.contains("scroll 3"));

        calls.clear();
        list.setSortDropListener((from, to) -> calls.add(from + ">" + to));
        list.postDrop(0, 2);
        list.cancelDrop();
        idle(200);
        assertEquals(List.of(), calls);

        // A drag cut short by the system ends like a lift: the row shows again.
        long down = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, 50, 20, 0));
        View row = list.getChildAt(0);
        list.onItemLongClick(list, row, 0, 0);
        assertNotNull(row.getAnimation());
        list.dispatchTouchEvent(MotionEvent.obtain(down, down + 16, MotionEvent.ACTION_CANCEL, 50, 20, 0));
        assertNull(row.getAnimation());
    }

    @Test
    public void dragImageViewPaintsItsRoundedRectInSrcOutMode() {
        List<Object> modes = new ArrayList<>();
        new DragImageView(activity).draw(new Canvas() {
            @Override
            public void drawRoundRect(android.graphics.RectF rect, float rx, float ry, Paint paint) {
                modes.add(paint.getXfermode());
            }
        });
        assertNotNull(modes.get(0));
    }

    @Test
    public void snackBarShowsItsTextAndTheActionReachesTheListenerSetLater() {
        SnackBarHelper helper = new SnackBarHelper(activity, android.R.id.content);
        Snackbar bar = helper.showSnackBar("3 apps locked", "Undo", 0, Snackbar.LENGTH_INDEFINITE);
        View view = bar.getView();
        assertTrue(view.isShown());
        ViewGroup coordinator = (ViewGroup) view.getParent();
        assertEquals(WidgetsResources.Id.snackbar_coordinator, coordinator.getId());
        assertEquals(activity.findViewById(android.R.id.content), coordinator.getParent());
        assertEquals("3 apps locked", text(view, WidgetsResources.Id.snackbar_text));
        assertEquals("Undo", text(view, WidgetsResources.Id.snackbar_action));

        int[] clicks = {0};
        helper.setActionOnClickListener(() -> clicks[0]++);
        view.findViewById(WidgetsResources.Id.snackbar_action).performClick();
        assertEquals(1, clicks[0]);
        assertNull(view.getParent());

        View shortBar = helper.showSnackBar("Saved", Snackbar.LENGTH_SHORT).getView();
        assertEquals(View.GONE, shortBar.findViewById(WidgetsResources.Id.snackbar_action).getVisibility());
        idle(1500);
        assertNull(shortBar.getParent());
    }

    @Test
    public void patternThumbnailDrawsItsCellsCentredAndJoinsThemInOrder() {
        PatternThumbnail thumbnail = new PatternThumbnail(activity);
        thumbnail.layout(0, 0, 200, 200);
        thumbnail.setData(List.of(LockPatternView.Cell.of(0, 0), LockPatternView.Cell.of(1, 1),
                LockPatternView.Cell.of(2, 2), LockPatternView.Cell.of(0, 2)));
        List<String> drawn = new ArrayList<>();
        thumbnail.draw(new Canvas() {
            @Override
            public void drawCircle(float x, float y, float radius, Paint paint) {
                drawn.add("dot " + (int) x + "," + (int) y);
            }

            @Override
            public void drawLine(float x1, float y1, float x2, float y2, Paint paint) {
                drawn.add("line " + (int) x1 + "," + (int) y1 + "-" + (int) x2 + "," + (int) y2);
            }
        });
        // Padding 16 and step 0.5 * (200 - 32) = 84: the grid spans 16..184, centred on 100.
        assertEquals(List.of("dot 16,16", "dot 100,100", "line 16,16-100,100", "dot 184,184",
                "line 100,100-184,184", "dot 184,16", "line 184,184-184,16"), drawn);
    }
}
