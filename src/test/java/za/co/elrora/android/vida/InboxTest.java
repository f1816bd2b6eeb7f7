/*
 * Robolectric tests for the inbox: the listing, read marks, search, swipe-to-delete with its undo
 * snack, and deleting from the detail pager. Each outcome is checked on screen and, where the
 * server is involved, in the server's copy. The inbox helper seeds a sale message for a new user,
 * signs in, runs the services and opens the inbox from home. The list then shows the sale above
 * the welcome message the account already holds. shown reads the rows as text after letting the
 * main looper run, and onServer marks the messages cache stale so that a refetch returns the
 * server's copy. Read marks and deletions reach the server only after a started service runs, so
 * tests wait for that service before running it.
 */
package za.co.elrora.android.vida;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.time.Duration;

import za.co.elrora.android.vida.model.dto.GetUserMessagesResponse;
import za.co.elrora.android.vida.services.MessageService;
import za.co.elrora.android.vida.ui.activities.InboxDetailActivity;

public class InboxTest extends AppDriver {

    /**
     * Each constant is a subject followed by the newline that texts puts between views, so
     * startsWith(SALE) means the sale is the top row.
     */
    private static final String SALE = "Weekend sale\n", WELCOME = "Welcome to Vida\n";

    /** A user with two unread messages, the newer with a footer, signed in and in the inbox. */
    private Activity inbox(String number) throws Exception {
        registerOnServer(number, "1357", "Zanele");
        // The arguments are subject, body, footer title and footer text; the footer reappears on
        // the detail page.
        backend.message(number, "Weekend sale", "Two muffins for the price of one.", "Where", "All stores in Gauteng");
        Activity home = signIn(number, "1357");
        runServices();
        waitUntil(() -> app.getUserStore().getMessages() != null);
        shadowOf(home).clickMenuItem(R.id.home_messages);
        return next();
    }

    /** The rows on screen once the list has been laid out again. */
    private static String shown(Activity inbox) {
        // Idling 100 ms lets posted layout passes and filter results land before the rows are
        // read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        return texts(inbox.findViewById(R.id.inbox_list));
    }

    private static View row(Activity inbox, int position) {
        // getChildAt counts laid-out children, not adapter positions; these short lists are never
        // scrolled, so the two coincide.
        return ((RecyclerView) inbox.findViewById(R.id.inbox_list)).getChildAt(position);
    }

    private static boolean bold(Activity inbox, int position) {
        // Unread messages show their subject in bold.
        return ((TextView) row(inbox, position).findViewById(R.id.inbox_item_subject)).getTypeface().getStyle() == Typeface.BOLD;
    }

    /** The messages on the server, fetched as the app does once its copy is stale. */
    private GetUserMessagesResponse onServer() {
        // Without marking the cache stale, getMessages would leave the store's copy unchanged.
        stale("MESSAGES");
        app.getApiManager().getMessages();
        return app.getUserStore().getMessages();
    }

    @Test
    public void readingAMessageOpensItAndMarksItReadOnTheServer() throws Exception {
        Activity inbox = inbox("0821130001");
        // The sale row shows an HH:MM time and its body; the welcome row shows some other line and
        // a greeting that uses the registered name.
        assertTrue(shown(inbox).matches(SALE + "\\d\\d:\\d\\d\nTwo muffins for the price of one.\n" + WELCOME + ".*\nHi Zanele, .*\n"));
        assertTrue(bold(inbox, 1));
        assertEquals(2, app.getUserStore().getUnreadMessageCount());

        row(inbox, 1).performClick();
        Activity detail = next();
        assertTrue(detail instanceof InboxDetailActivity);
        // The pager opens on the clicked row, index 1, which is the welcome message.
        assertEquals(1, ((ViewPager) detail.findViewById(R.id.messages_detail_activity_pager)).getCurrentItem());
        String pages = texts(detail.getWindow().getDecorView());
        // The welcome page shows "To:" with the user's number; the sale page shows its body
        // followed by the footer title and text.
        assertTrue(pages.contains(WELCOME + "To: \n0821130001\n") && pages.contains("muffins for the price of one.\nWhere\nAll stores in Gauteng\n"));
        // Opening the message lowers the local unread count at once, from 2 to 1, before the
        // server hears of it.
        assertEquals(1, app.getUserStore().getUnreadMessageCount());
        resume(inbox);
        assertTrue(!bold(inbox, 1));

        runServices();
        waitUntil(() -> onServer().numUnreadMessages == 1);
        // Index 1 of the server's list is the welcome message, now marked read.
        assertTrue(onServer().messages.get(1).read);
    }

    @Test
    public void searchMatchesSubjectBodyAndFooters() throws Exception {
        Activity inbox = inbox("0821130002");
        // Search ignores case and matches the subject (SALE), the body (muffins) and both footer
        // fields.
        for (String query : new String[] {"SALE", "muffins", "where", "gauteng"}) {
            search(inbox, query);
            assertTrue(query, shown(inbox).startsWith(SALE) && !shown(inbox).contains(WELCOME));
        }
        search(inbox, "welcome");
        assertTrue(shown(inbox).startsWith(WELCOME));
        search(inbox, "espresso");
        // A search with no matches shows a single empty-state row.
        assertEquals("You have no messages\n", shown(inbox));
        search(inbox, "");
        assertTrue(shown(inbox).contains(SALE) && shown(inbox).contains(WELCOME));
    }

    @Test
    public void aSwipedMessageComesBackOnUndoElseTheServerDeletesItAndItStaysGone() throws Exception {
        Activity inbox = inbox("0821130003");
        swipe(inbox);
        assertEquals(View.VISIBLE, inbox.findViewById(R.id.snack_id).getVisibility());
        // The swiped sale disappears at once while the undo snack is showing.
        assertTrue(shown(inbox).startsWith(WELCOME));
        click(inbox, R.id.cancel_action);
        assertTrue(shown(inbox).startsWith(SALE) && shown(inbox).contains(WELCOME));
        // After an undo at the top, a search that finds nothing still shows the empty row.
        search(inbox, "espresso");
        assertEquals("You have no messages\n", shown(inbox));
        search(inbox, "");
        // Four seconds of looper time and 3.5 s of real time pass, and no service has been
        // started: the undone swipe scheduled no delete.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        Thread.sleep(3500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(app).peekNextStartedService());

        swipe(inbox);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        // Without an undo, a service is started once the looper has advanced four seconds.
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();
        assertEquals(1, app.getUserStore().getMessages().messages.size());
        // Reading the one left keeps the deleted one gone and counts only the read one.
        row(inbox, 0).performClick();
        ViewPager pager = (ViewPager) next().findViewById(R.id.messages_detail_activity_pager);
        // The detail pager builds pages only from the remaining message.
        assertEquals(1, pager.getAdapter().getCount());
        assertEquals(0, app.getUserStore().getUnreadMessageCount());
        resume(inbox);
        // The pattern allows exactly one row, of three lines.
        assertTrue(shown(inbox).matches(WELCOME + "[^\n]*\n[^\n]*\n"));
        // After a relaunch, the inbox still lacks the deleted message.
        launch();
        shadowOf(next()).clickMenuItem(R.id.home_messages);
        assertTrue(shown(next()).matches(WELCOME + "[^\n]*\n[^\n]*\n"));
        waitUntil(() -> onServer().messages.size() == 1);
    }

    @Test
    public void anInboxOpenedBeforeAnyMessagesAreStoredShowsItsEmptyRow() throws Exception {
        registerOnServer("0821130005", "1357", "Zanele");
        // No services run here, so the store has no messages when the inbox opens.
        shadowOf(signIn("0821130005", "1357")).clickMenuItem(R.id.home_messages);
        assertEquals("You have no messages\n", shown(next()));
    }

    @Test
    public void aSecondSwipeDeletesTheFirstAtOnceAndItsUndoKeepsTheSecond() throws Exception {
        Activity inbox = inbox("0821130006");
        swipe(inbox);
        // The second swipe takes the welcome row, which is now on top; the sale's deletion is
        // committed at once, and the undo then brings back only the welcome.
        swipe(inbox);
        click(inbox, R.id.cancel_action);
        assertTrue(shown(inbox).startsWith(WELCOME) && !shown(inbox).contains(SALE));
        Thread.sleep(3500);
        waitUntil(() -> shadowOf(app).peekNextStartedService() != null);
        runServices();
        waitUntil(() -> onServer().messages.size() == 1);
        // The server keeps the welcome message and not the sale.
        assertEquals("Welcome to Vida", onServer().messages.get(0).subject);
    }

    @Test
    public void deleteFromTheDetailAfterConfirming() throws Exception {
        Activity inbox = inbox("0821130004");
        row(inbox, 0).performClick();
        Activity detail = next();
        shadowOf(detail).clickMenuItem(R.id.message_menu_delete);
        // Declining the confirmation leaves the detail open; only confirming deletes and finishes
        // it.
        answerDialog(false);
        shadowOf(detail).clickMenuItem(R.id.message_menu_delete);
        answerDialog(true);
        assertTrue(detail.isFinishing());

        resume(inbox);
        assertTrue(shown(inbox).startsWith(WELCOME) && !shown(inbox).contains(SALE));
        // The deleted sale was unread, so only the welcome still counts.
        assertEquals(1, app.getUserStore().getUnreadMessageCount());
        runServices();
        waitUntil(() -> onServer().messages.size() == 1);
        assertEquals(1, onServer().numUnreadMessages);

        MessageService service = Robolectric.setupService(MessageService.class);
        // Started with a null intent, the message service stops itself.
        service.onStartCommand(null, 0, 1);
        assertTrue(shadowOf(service).isStoppedBySelf());
    }

    /** Drags the first row to the right across the list. */
    private static void swipe(Activity inbox) {
        RecyclerView list = (RecyclerView) inbox.findViewById(R.id.inbox_list);
        // Down at x 10 halfway down the first row, ten moves 10 ms apart that each add a tenth of
        // the width, then up at full width. On a 1080-wide list the moves reach 118, 226 … 1090.
        long t = SystemClock.uptimeMillis();
        float y = list.getChildAt(0).getHeight() / 2f;
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, y, 0));
        for (int i = 1; i <= 10; i++) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, 10 + i * list.getWidth() / 10f, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, list.getWidth(), y, 0));
        // One second of looper time lets the swipe animation and removal finish before the caller
        // checks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }
}
