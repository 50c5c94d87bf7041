/*
 * Robolectric tests of the customer-service screens against a local test server started through
 * VelritoTestSupport. The first test starts from the game's CustomerService call and passes
 * through an empty case list and the online question form, including the toast for an empty
 * question. It then returns to a list of two cases and replies to and marks the newest one. The
 * second test covers paging, the end-of-list toast and the retry view after a failed refresh. Each
 * activity is built by hand from the intent the previous screen started, and waitFor polls until
 * asynchronous server replies have been applied.
 */
package com.velrito.efunfunplatformbasesdk.ui;

import static com.velvato.game.VelritoTestSupport.waitFor;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListAdapter;
import android.widget.TextView;

import com.valvivik.dpen.R;
import com.velrito.core.VelritoBaseAction;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionDetailEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoQuestionListEntity;
import com.velrito.efunfunplatformbasesdk.dto.VelritoServerInfo;
import com.velrito.efunfunplatformbasesdk.dto.VelritoUser;
import com.velrito.server.VelritoPlatformServer;
import com.velvato.game.GameActivity;
import com.velvato.game.VelritoTestSupport;
import com.velvato.game.sdks.GameSDKBeimei;
import com.velvato.game.sdks.GameSDKManager;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class VelritoCsTest {

	@Test
	public void customerServiceFromTheGame() throws Exception {
		VelritoTestSupport.startServer();
		GameActivity game = Robolectric.buildActivity(GameActivity.class).setup().get();
		// Takes the intent the game starts at launch, so the next getNextStartedActivity call
		// returns the customer-service screen.
		shadowOf(game).getNextStartedActivity();// version screen
		((GameSDKBeimei) GameSDKManager.initInstance()).onLoginResult(register("csuser"), new VelritoServerInfo());
		// Relies on the login just above. The case-list screen is then built from the intent this
		// call starts.
		GameSDKManager.extFunc("CustomerService", "");
		VelritoCsCaseActivity cs = Robolectric.buildActivity(VelritoCsCaseActivity.class,
				shadowOf(game).getNextStartedActivity()).setup().get();
		final TextView noData = cs.findViewById(R.id.eff_cs_no_data);
		// A new user has no questions, so the list loads empty and shows the no-data view. Tapping
		// that view opens the online question form.
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		noData.performClick();
		Intent online = shadowOf(cs).getNextStartedActivity();
		Intent next = null;
		// The empty string comes first, to check the empty-input toast while the form stays open.
		// Each real question builds the form again from the same intent, and only the intent
		// started by the last submit is kept.
		for (String q : new String[] { "", "First question", "Second question" }) {
			VelritoOnlineCSActivity ask = Robolectric.buildActivity(VelritoOnlineCSActivity.class, online).setup().get();
			((EditText) ask.findViewById(R.id.eff_cs_question_input)).setText(q);
			ask.findViewById(R.id.eff_cs_submit).performClick();
			if (q.isEmpty()) {
				assertEquals("Please enter your question", ShadowToast.getTextOfLatestToast());
				continue;
			}
			// Once the server answers, submitting finishes the form and starts a new case list,
			// whose intent is used to build the list below.
			waitFor(ask::isFinishing);
			next = shadowOf(ask).getNextStartedActivity();
		}
		cs = Robolectric.buildActivity(VelritoCsCaseActivity.class, next).setup().get();
		final VelritoXExpandableListView list = cs.findViewById(R.id.eff_cs_case_list);
		// Groups are ordered newest first, so the second question is group 0.
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 2);
		final ExpandableListAdapter ad = list.getExpandableListAdapter();
		assertEquals("Second question", ((VelritoQuestionListEntity) ad.getGroup(0)).getTitle());

		// With group 0 expanded, its header is at flat position 0 and its two children are at 1
		// and 2, so row 2 is the reply row.
		openFirst(list);
		assertEquals(2, ad.getChildrenCount(0));// the question + the reply row
		assertEquals("Second question", ((VelritoQuestionDetailEntity) ad.getChild(0, 0)).getContent());
		View row = row(list, 2);
		((EditText) row.findViewById(R.id.eff_cs_reply_input)).setText("Still broken");
		row.findViewById(R.id.eff_cs_reply_button).performClick();
		// Sending the reply shows a toast, closes the progress dialog and collapses the group, so
		// it has to be opened again to see the new details.
		waitFor(() -> "Reply sent".equals(ShadowToast.getTextOfLatestToast()) && !ShadowDialog.getLatestDialog().isShowing());
		assertEquals(false, list.isGroupExpanded(0));

		openFirst(list);
		// Group 0 now has four children at flat positions 1 to 4, so row 4 is the last child,
		// which holds the mark button.
		assertEquals(4, ad.getChildrenCount(0));
		assertEquals("Still broken", ((VelritoQuestionDetailEntity) ad.getChild(0, 1)).getContent());
		row(list, 4).findViewById(R.id.eff_cs_mark_button).performClick();
		waitFor(() -> "Marked".equals(ShadowToast.getTextOfLatestToast()));
		// Marking sets the case's mark to 1, and a group view built again shows it as Solved.
		assertEquals(1, ((VelritoQuestionListEntity) ad.getGroup(0)).getMark());
		TextView mark = ad.getGroupView(0, false, null, list).findViewById(R.id.eff_cs_question_mark);
		assertEquals("Solved", mark.getText().toString());
	}

	@Test
	public void pagesRefreshAndRetry() throws Exception {
		VelritoTestSupport.startServer();
		VelritoUser user = register("pager");
		// Six questions posted straight to the server fill a first page of five and a second page
		// of one, which the group counts below expect.
		for (int i = 1; i <= 6; i++) {
			VelritoTestSupport.post("cs/ask", "loginId", user.getLoginId(), "title", "Q" + i, "content", "Q" + i);
		}
		// Opened directly with the user in the "userinfo" extra, without going through the game
		// login.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), VelritoCsCaseActivity.class).putExtra("userinfo", user);
		VelritoCsCaseActivity cs = Robolectric.buildActivity(VelritoCsCaseActivity.class, intent).setup().get();
		final VelritoXExpandableListView list = cs.findViewById(R.id.eff_cs_case_list);
		waitFor(() -> list.getExpandableListAdapter() != null && list.getExpandableListAdapter().getGroupCount() == 5);
		// A negative dy drags the finger upward by 200 px, which the list takes as a request for
		// the next page.
		pull(list, -200);// load more: page 2
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 6);
		pull(list, -200);// past the last page
		assertEquals("No more questions", ShadowToast.getTextOfLatestToast());

		// While the server is down, a pull-down refresh fails and the list is replaced by the
		// retry view.
		VelritoPlatformServer.setDown(true);
		pull(list, 200);// refresh fails: the retry view
		final TextView noData = cs.findViewById(R.id.eff_cs_no_data);
		waitFor(() -> noData.getVisibility() == View.VISIBLE);
		assertEquals("The questions could not be loaded. Tap to retry.", noData.getText().toString());
		VelritoPlatformServer.setDown(false);
		noData.performClick();// asks page 1 again
		waitFor(() -> list.getExpandableListAdapter().getGroupCount() == 5);
		// After the retry succeeds, the list is visible again and the retry view is gone.
		assertEquals(View.VISIBLE, list.getVisibility());
		assertEquals(View.GONE, noData.getVisibility());
	}

	/**
	 * Clicks the group header at flat position 0 and waits until the group is expanded.
	 */
	private static void openFirst(final VelritoXExpandableListView list) {
		list.performItemClick(row(list, 0), 0, 0);
		waitFor(() -> list.isGroupExpanded(0));
	}

	/** The row at a flat position, scrolled to and laid out. */
	private static View row(VelritoXExpandableListView list, int position) {
		// setSelection scrolls only when the main looper runs, so idling it for 100 ms lays the
		// rows out. getChildAt counts from the first visible row, so the position is made relative
		// to it.
		list.setSelection(position);
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		return list.getChildAt(position - list.getFirstVisiblePosition());
	}

	/**
	 * Scrolls to the top first, then drags from y=200 in two moves, half of dy and then all of it,
	 * and lifts the finger. For dy=-200 the finger ends at y=0.
	 */
	private static void pull(VelritoXExpandableListView list, float dy) {
		row(list, 0);
		long t = SystemClock.uptimeMillis();
		list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 50, 200, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, 50, 200 + dy / 2, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 15, MotionEvent.ACTION_MOVE, 50, 200 + dy, 0));
		list.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, 50, 200 + dy, 0));
	}

	/**
	 * Registers through the test server's user/register call and maps the returned "userinfo"
	 * object to a VelritoUser.
	 */
	private static VelritoUser register(String name) throws Exception {
		return VelritoBaseAction.toDto(VelritoTestSupport.post("user/register", "name", name, "password", "pw123456",
				"gameCode", "dpen").getJSONObject("userinfo"), VelritoUser.class);
	}
}
