/*
 * Drives the member search screen and the recharge screen under Robolectric against a Backend that
 * each test creates and stops. Expected names, phone numbers and member numbers are read from
 * backend.members rather than written into the test. The search test places a MatchMemberView in a
 * bare activity and follows the Intent its phone button starts into MemberSearchActivity. It then
 * pages the result list and picks a row, while the recharge test types a full number. Every
 * asynchronous step is awaited through idleUntil.
 */
package com.youzan.meiye.member.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.youzan.meiye.banka.ui.recharge.RechargeActivity;
import com.youzan.meiye.common.CommonResources;
import com.youzan.meiye.common.widget.MatchMemberView;
import com.youzan.meiye.member.MemberResources;
import com.youzan.meiye.memberapi.model.MemberListEntity;
import com.youzan.stubs.Backend;
import com.youzan.titan.HeaderFooterAdapter;

import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The member search screen against the member backend stand-in. */
@RunWith(RobolectricTestRunner.class)
@Config(application = com.youzan.meiye.MeiyeTestApplication.class)
public class MemberSearchTest {
    /**
     * Created before and stopped after each test; the assertions read their expected member fields
     * from it.
     */
    private Backend backend;

    @Before
    public void startBackend() throws Exception {
        backend = new Backend();
    }

    @After
    public void stopBackend() {
        backend.stop();
    }

    /**
     * The member field opens the search; typing a phone number lists the matching members 20 at a
     * time (newest first), the next page comes when the list is scrolled to its end, and picking a
     * member posts it on the EventBus, which fills the field, and closes the screen.
     */
    @Test
    public void searchByPhonePagesAndPickingFillsTheMemberField() throws Exception {
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        MatchMemberView field = new MatchMemberView(host);
        host.setContentView(field);
        // Clicking the phone action button starts the search. Robolectric records the started
        // Intent instead of launching it, so the next line takes that Intent and the test builds
        // the activity from it, keeping any extras the field put there.
        field.findViewById(CommonResources.id.member_phone_action_btn).performClick();
        Intent opened = shadowOf(host).getNextStartedActivity();
        MemberSearchActivity activity = Robolectric.buildActivity(MemberSearchActivity.class, opened)
                .setup().get();
        // The search view's text field is waited for before typing. The prefix 1380013 is what the
        // list is matched on.
        idleUntil(() -> activity.findViewById(android.support.v7.appcompat.R.id.search_src_text) != null);
        ((EditText) activity.findViewById(android.support.v7.appcompat.R.id.search_src_text))
                .setText("1380013");

        RecyclerView list = activity.findViewById(CommonResources.id.titan_recycler_view);
        HeaderFooterAdapter<?> adapter = (HeaderFooterAdapter<?>) list.getAdapter();
        // The first page holds 20 items. Waiting on the adapter's items rather than on child views
        // avoids depending on how many rows the RecyclerView has laid out.
        idleUntil(() -> adapter.getItems().size() == 20);
        // Member 800021 is expected in row 0 because the list is newest first. Its mobile and
        // member number come from the backend, so the assertions follow whatever data it holds.
        JsonObject newest = backend.members.member(800021);
        assertEquals(newest.get("mobile").getAsString(),
                text(list, 0, MemberResources.Ids.member_mobile_tv));
        // The member number row is formatted through a string resource, so the expected text is
        // built with the same resource and argument.
        assertEquals(activity.getString(MemberResources.Strings.order_detail_member_no_title,
                newest.get("memberNo").getAsString()), text(list, 0, MemberResources.Ids.member_no_tv));

        // Scrolling to the last adapter position is what asks for the next page. After it the
        // items reach 21, and index 20 must be member 800001.
        list.scrollToPosition(adapter.getItemCount() - 1);
        idleUntil(() -> adapter.getItems().size() == 21);
        assertEquals(800001L, ((MemberListEntity) adapter.getItems().get(20)).yzUid);

        // Row 20 is scrolled into view and waited for before the click, because
        // findViewHolderForAdapterPosition gives null for a position that is not laid out.
        list.scrollToPosition(20);
        idleUntil(() -> list.findViewHolderForAdapterPosition(20) != null);
        list.findViewHolderForAdapterPosition(20).itemView.performClick();
        // Picking a row finishes the search screen at once, while the field in the host fills in
        // later, hence the wait on the phone text below.
        assertTrue(activity.isFinishing());
        TextView phone = field.findViewById(CommonResources.id.member_phone_et);
        idleUntil(() -> "13800130001".equals(phone.getText().toString()));
        assertEquals(backend.members.member(800001).get("name").getAsString(),
                ((TextView) field.findViewById(CommonResources.id.member_info_tv)).getText().toString());
    }

    /** In the recharge screen the member found for a typed phone number shows by name. */
    @Test
    public void rechargeScreenShowsTheMatchedMembersName() throws Exception {
        // RechargeActivity is built without extras; typing a complete phone number into its member
        // field is enough to start the lookup.
        RechargeActivity screen = Robolectric.buildActivity(RechargeActivity.class).setup().get();
        ((EditText) screen.findViewById(CommonResources.id.member_phone_et)).setText("13800130002");
        TextView name = screen.findViewById(CommonResources.id.member_info_tv);
        // Waits until the info text equals member 800002's name from the backend; contentEquals
        // compares against the CharSequence directly.
        idleUntil(() -> backend.members.member(800002).get("name").getAsString().contentEquals(name.getText()));
        // A positive width checks that the name view was laid out, not only that its text was set.
        assertTrue(name.getWidth() > 0);
    }

    /**
     * Returns the text of the view with the given id in the row at position. It first waits for
     * that row's view holder, which exists only once the row is laid out.
     */
    private static String text(RecyclerView list, int position, int id) throws Exception {
        idleUntil(() -> list.findViewHolderForAdapterPosition(position) != null);
        View row = list.findViewHolderForAdapterPosition(position).itemView;
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * Polls done, idling the main looper and sleeping 20 ms between checks so that results posted
     * from background threads get delivered. It fails with "timed out" after 30 seconds, and a
     * condition already true returns without idling.
     */
    private static void idleUntil(BooleanSupplier done) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 30_000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < deadline);
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
    }
}
