/*
 * Lists the user's stored messages, with live text search, swipe-right deletion behind a timed
 * undo bar, and tap-to-open. allMessages holds the full list from the application's user store and
 * visibleMessages the part that matches the current query. The adapter always reads the
 * visibleMessages field, so any reassignment must be followed by a notify call. A swipe removes
 * the row, marks the message deleted and slides in the undo bar. Three seconds after the bar
 * finishes appearing, the bar hides and a DeleteMessageTask starts; after three more seconds it
 * hands the ID to MessageService and drops the message from the stored response, unless undo has
 * cleared the flag.
 */
package za.co.elrora.android.vida.ui.activities;

import android.animation.Animator;
import android.app.SearchManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.DecelerateInterpolator;
import android.widget.SearchView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import za.co.elrora.android.vida.util.ErrorLogger;
import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.GetUserMessagesResponse;
import za.co.elrora.android.vida.model.dto.VidaMessage;
import za.co.elrora.android.vida.services.MessageService;

public class InboxActivity extends BaseActivity {
    /**
     * Full message list from the user store. The search filter reads from it, and it is re-pointed
     * at the stored list after each completed delete or read update.
     */
    private List<VidaMessage> allMessages;
    /**
     * The list the adapter renders. With an empty query it is the same object as allMessages, so a
     * swipe removal also removes from allMessages. With a query it is a separate filtered list.
     */
    private List<VidaMessage> visibleMessages;
    private MessageAdapter adapter;
    /**
     * Message IDs checked when a row is tapped. A tapped ID found here has its delete task
     * cancelled instead of opening the message.
     */
    private List<Long> pendingDeleteIds = new ArrayList<>();
    /**
     * Current search text, kept so that onResume and a finished delete can re-apply the same
     * filter. It starts empty, so filterMessages initially shows everything.
     */
    private String query = "";
    /**
     * Delete tasks keyed by message ID, looked up when a pending row is tapped and cancelled in
     * onDestroy.
     */
    private Map<Long, DeleteMessageTask> deleteTasks = new TreeMap<>();
    /**
     * Undo bar. Whether it is VISIBLE is what the swipe and showUndoSnack use to tell whether an
     * earlier undo is still open.
     */
    View snackView;
    RecyclerView inboxList;
    /**
     * Most recently swiped message. Undo reinserts it, and delete tasks read its id and its
     * isDeleted flag.
     */
    VidaMessage selectedMessage;
    /**
     * Stored response captured once in onCreate.
     */
    GetUserMessagesResponse response;
    boolean pendingUndo = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.inbox_activity);

        // The store may hold no messages yet. A null response falls back to an empty list, so the
        // adapter shows its empty-view row.
        response = ((VidaApplication) getApplication()).getUserStore().getMessages();
        if (response == null) {
            visibleMessages = new ArrayList<>();
        } else {
            visibleMessages = response.messages;
        }

        // Both names start as the same list, which is the same state filterMessages produces for
        // an empty query.
        allMessages = visibleMessages;

        inboxList = (RecyclerView) findViewById(R.id.inbox_list);

        LinearLayoutManager layoutManager = new LinearLayoutManager(this);

        inboxList.setLayoutManager(layoutManager);

        // The undo bar's text is set once here. showUndoSnack and getDrawerOpenIcon only change
        // its visibility and position.
        snackView = findViewById(R.id.snack_id);
        ((TextView) snackView.findViewById(R.id.text)).setText(R.string.message_deleted);

        // Any vertical scroll slides the undo bar away. It does not stop the delete that the bar's
        // timer will start.
        inboxList.setOnScrollListener(new ScrollEndListener() {
            @Override
            public void onScrollDetected() {
                InboxActivity.this.getDrawerOpenIcon();
            }
        });

        // Drag flags are 0 and onMove returns false, so rows can only be swiped right and are
        // never reordered.
        ItemTouchHelper.SimpleCallback simpleItemTouchCallback = new ItemTouchHelper.SimpleCallback(0, ItemTouchHelper.RIGHT) {
            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder target) {
                return false;
            }

            // The empty-view row holds no message to delete.
            @Override
            public int getSwipeDirs(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                return visibleMessages.isEmpty() ? 0 : super.getSwipeDirs(recyclerView, viewHolder);
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int swipeDir) {
                int position = viewHolder.getAdapterPosition();

                try {
                    // If a previous undo bar is still showing, the earlier message is committed at
                    // once by starting its delete task. This happens before selectedMessage is
                    // replaced by the new swipe.
                    if (snackView != null && snackView.getVisibility() == View.VISIBLE) {
                        DeleteMessageTask deleteTask = new DeleteMessageTask(selectedMessage.id);
                        deleteTask.execute();
                    }

                    selectedMessage = visibleMessages.get(position);

                    // Clearing emptyVisible lets getItemViewType return the empty-view type if
                    // this removal empties the list.
                    if(position == 0) {
                        adapter.emptyVisible = false;
                    }

                    // isDeleted is the flag that DeleteMessageTask checks before deleting, and the
                    // one that undo clears.
                    selectedMessage.isDeleted = true;

                    // The item is removed from the list before notifyItemRemoved, so the adapter's
                    // count already matches when the removal animation runs.
                    visibleMessages.remove(position);
                    adapter.notifyItemRemoved(position);

                    pendingUndo = true;

                    showUndoSnack(position);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(simpleItemTouchCallback);
        itemTouchHelper.attachToRecyclerView(inboxList);

        // The constructor itself assigns visibleMessages. Later reassignments by filterMessages
        // take effect because the adapter reads the field on every call.
        adapter = new MessageAdapter(visibleMessages, this);

        inboxList.setAdapter(adapter);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Reloads both lists from the store each time the activity returns, for example after
        // InboxDetailActivity has marked or deleted messages; as in onCreate, an empty list while
        // the store holds none. The saved query is then re-applied.
        GetUserMessagesResponse stored = ((VidaApplication) getApplication()).getUserStore().getMessages();
        allMessages = visibleMessages = stored == null ? new ArrayList<VidaMessage>() : stored.messages;
        filterMessages(query);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.search_menu, menu);

        SearchManager searchManager =
                (SearchManager) getSystemService(Context.SEARCH_SERVICE);
        SearchView searchView =
                (SearchView) menu.findItem(R.id.search).getActionView();
        searchView.setSearchableInfo(
                searchManager.getSearchableInfo(getComponentName()));
        // Filtering runs on every keystroke. Returning false leaves submit and change handling to
        // the SearchView's defaults as well.
        searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override
            public boolean onQueryTextSubmit(String query) {
                return false;
            }

            @Override
            public boolean onQueryTextChange(String newText) {
                // Saved so that onResume and DeleteMessageTask can filter with the same text
                // later.
                query = newText;
                filterMessages(newText);
                return false;
            }
        });

        return true;
    }

    /**
     * Case-insensitive substring match over the subject and body, plus the footer subject and
     * footer message when they are non-null. For example, the query "Sale" keeps a message whose
     * subject is "Weekend sale". An empty query restores the full list. If allMessages is null or
     * empty and the query is not empty, visibleMessages keeps its previous value.
     */
    private void filterMessages(String newText) {
        if (newText.isEmpty())
            visibleMessages = allMessages;
        else {
            if (allMessages != null && allMessages.size() > 0) {
                List<VidaMessage> filtered = new ArrayList<>();
                for (VidaMessage message : allMessages) {
                    if (message.subject.toLowerCase().contains(newText.toLowerCase())
                            || message.message.toLowerCase().contains(newText.toLowerCase())
                            || (message.footerSubject != null
                            && message.footerSubject.toLowerCase().contains(newText.toLowerCase()))
                            || (message.footerMessage != null
                            && message.footerMessage.toLowerCase().contains(newText.toLowerCase()))) {
                        filtered.add(message);
                    }
                }

                visibleMessages = filtered;
            }
        }
        // A full refresh is used because the list object itself may have been replaced. No row is
        // being put back, so an empty result shows the empty-view row.
        adapter.emptyVisible = false;
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onDestroy() {
        // Cancelled tasks get onCancelled instead of onPostExecute, so no store update runs after
        // the activity is destroyed.
        for (DeleteMessageTask task : deleteTasks.values()) {
            task.cancel(true);
        }

        super.onDestroy();
    }

    /**
     * Only acts when the bar is hidden. While the bar shows, the undo listener keeps the position
     * from the earlier swipe and no new timer is started.
     */
    private void showUndoSnack(final int position) {
        if (snackView.getVisibility() != View.VISIBLE) {
            // Bringing the bar to the front and invalidating its parent puts it above the list
            // before it becomes visible.
            snackView.bringToFront();
            ((View) snackView.getParent()).invalidate();
            snackView.setVisibility(View.VISIBLE);

            snackView.findViewById(R.id.cancel_action).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if(position >= 0) {
                        // Restoring the first row sets emptyVisible, so the empty-view type is not
                        // returned while the row is being put back.
                        if (position == 0) {
                            adapter.emptyVisible = true;
                        }
                        getDrawerOpenIcon();

                        // Clearing the flag makes any delete task that later finishes skip the
                        // deletion.
                        selectedMessage.isDeleted = false;

                        // The insert index is chosen by case: front for position 0; append when
                        // the saved position is past the current end; otherwise the original
                        // position. Example: a row swiped at position 5 while the list now holds 3
                        // items is appended at index 3.
                        if (position == 0) {
                            visibleMessages.add(0, selectedMessage);
                            // A list left empty still shows its empty row at 0, so the row goes in after it.
                            adapter.notifyItemInserted(visibleMessages.size() == 1 ? 1 : 0);
                        } else if (position > visibleMessages.size()) {
                            visibleMessages.add(visibleMessages.size(), selectedMessage);
                            adapter.notifyItemInserted(visibleMessages.size() - 1);
                            inboxList.smoothScrollToPosition(visibleMessages.size() - 1);
                        } else {
                            visibleMessages.add(position, selectedMessage);
                            adapter.notifyItemInserted(position);
                            inboxList.smoothScrollToPosition(position);
                        }
                    }
                }
            });

            // Slides the bar up to translationY 0 with deceleration. The listener below starts the
            // delete timer when this animation ends.
            snackView.animate()
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            snackView.clearAnimation();
                            // The runnable reads selectedMessage when it runs, not when it was
                            // posted. Together with the task's own 3-second sleep, an
                            // undone-or-not decision comes about 6 seconds after the swipe.
                            snackView.postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            getDrawerOpenIcon();

                                            DeleteMessageTask deleteTask = new DeleteMessageTask(selectedMessage.id);
                                            deleteTask.execute();
                                        }
                                    });
                                }
                            }, 3000);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .translationY(0)
                    .setInterpolator(new DecelerateInterpolator(2))
                    .start();
        }
    }

    /**
     * Slides the undo bar down by its own height with acceleration, then sets it GONE. GONE is the
     * state the other methods read as "no undo open". It does nothing if the bar is already GONE
     * and does not cancel a pending delete.
     */
    final void getDrawerOpenIcon() {
        if (snackView.getVisibility() != View.GONE) {
            snackView.animate()
                    .setListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            snackView.setVisibility(View.GONE);
                            snackView.clearAnimation();
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    })
                    .translationY(snackView.getHeight())
                    .setInterpolator(new AccelerateInterpolator(2))
                    .start();
        }
    }

    /**
     * Calls onScrollDetected for every scroll step with vertical movement. Purely horizontal
     * steps, where dy is 0, are ignored.
     */
    public abstract class ScrollEndListener extends RecyclerView.OnScrollListener {
        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            if (dy != 0) {
                onScrollDetected();
            }
        }

        public abstract void onScrollDetected();
    }

    /**
     * The background step only sleeps 3 seconds; this is the window in which undo can still clear
     * isDeleted. cancel(true) interrupts the sleep, which is logged, and onPostExecute is then
     * skipped.
     */
    private class DeleteMessageTask extends AsyncTask {
        private final Long messageId;

        /** The message swiped when the task was made; undo clears its flag. */
        private final VidaMessage message = selectedMessage;

        private DeleteMessageTask(long messageId) {
            this.messageId = messageId;
        }

        @Override
        protected Object doInBackground(Object[] params) {
            try {
                Thread.sleep(3000);
            } catch (InterruptedException e) {
                    ErrorLogger.log(InboxActivity.this, "InboxActivity", e.getMessage(), e);
            }

            return null;
        }

        @Override
        protected void onPostExecute(Object o) {
            if(message.isDeleted){
                Intent intent = new Intent(InboxActivity.this, MessageService.class);
                intent.putExtra("MESSAGE_ID", messageId);
                startService(intent);

                // Removes the entry with this ID from the stored response. The unread count drops
                // only if that message was unread, and never goes below zero.
                GetUserMessagesResponse messagesResponse = ((VidaApplication) getApplication()).getUserStore().getMessages();
                for (int i = 0; i < messagesResponse.messages.size(); i++) {
                    VidaMessage message = messagesResponse.messages.get(i);
                    if (messageId == message.id) {
                        if (!message.read)
                            messagesResponse.numUnreadMessages--;

                        if (messagesResponse.numUnreadMessages < 0)
                            messagesResponse.numUnreadMessages = 0;

                        messagesResponse.messages.remove(i);
                    }
                }

                // The filter is re-applied only for a non-empty query. With an empty query
                // visibleMessages is left as it was.
                allMessages = messagesResponse.messages;
                if(query != null && !query.isEmpty()){
                    filterMessages(query);
                }
                ((VidaApplication) getApplication()).getUserStore().saveMessages(messagesResponse);
                pendingDeleteIds.remove(messageId);
            }
        }
    }

    /**
     * Shows one row per visible message. When the list is empty it shows a single full-screen
     * empty-view row instead.
     */
    private class MessageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        Context context;
        boolean emptyVisible = false;
        View lastItemView;

        public MessageAdapter(List<VidaMessage> vidaMessages, Context context) {
            visibleMessages = vidaMessages;
            this.context = context;
        }

        @Override
        public int getItemViewType(int i) {
            // Type 10 marks the empty-view row; emptyVisible suppresses it. Example: 0 messages
            // with emptyVisible false gives type 10, which inflates empty_view.
            return visibleMessages.size() == 0 && !emptyVisible ? 10 : super.getItemViewType(i);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
            RecyclerView.ViewHolder viewHolder;

            if (viewType == 10) {
                View v = LayoutInflater.from(viewGroup.getContext())
                        .inflate(R.layout.empty_view, viewGroup, false);
                // The empty view is sized to the display height minus the action bar height so
                // that it fills the screen below the bar.
                DisplayMetrics displayMetrics = new DisplayMetrics();
                getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
                v.getLayoutParams().height = displayMetrics.heightPixels - getActionBar().getHeight();

                viewHolder = new EmptyViewHolder(v);
            } else {
                lastItemView = getLayoutInflater().inflate(R.layout.inbox_item, viewGroup, false);

                viewHolder = new MessageViewHolder(lastItemView);
            }

            return viewHolder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
            // Only message rows are bound. The empty-view row has no data to show.
            if (viewHolder instanceof MessageViewHolder) {
                VidaMessage message = visibleMessages.get(position);
                ((MessageViewHolder) viewHolder).subjectView.setText(message.subject);
                ((MessageViewHolder) viewHolder).timestampView.setText(getVidaApplication().formatTimestamp(message.createDate));
                ((MessageViewHolder) viewHolder).excerptView.setText(message.message);

                // Unread subjects are shown in bold and read ones in normal weight, so a row is
                // redrawn correctly after its read flag changes.
                if (message.read) {
                    ((MessageViewHolder) viewHolder).subjectView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.NORMAL));
                } else {
                    ((MessageViewHolder) viewHolder).subjectView.setTypeface(Typeface.create("sans-serif-condensed", Typeface.BOLD));
                }
            }
        }

        @Override
        public long getItemId(int i) {
            // The message id, which the pending-delete check looks up; the empty row has none.
            return visibleMessages.isEmpty() ? RecyclerView.NO_ID : visibleMessages.get(i).id;
        }

        @Override
        public int getItemCount() {
            // Example: 0 messages gives a count of 1 for the empty row; 3 messages gives 3.
            return visibleMessages.size() > 0 ? visibleMessages.size() : 1;
        }

        public class MessageViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
            protected TextView subjectView;
            protected TextView timestampView;
            protected TextView excerptView;

            public MessageViewHolder(View itemView) {
                super(itemView);
                itemView.setOnClickListener(this);
                this.subjectView = (TextView) itemView.findViewById(R.id.inbox_item_subject);
                this.timestampView = (TextView) itemView.findViewById(R.id.inbox_item_timestamp);
                this.excerptView = (TextView) itemView.findViewById(R.id.inbox_item_excerpt);
            }

            @Override
            public void onClick(View v) {
                int position = inboxList.getChildPosition(v);
                long messageId = adapter.getItemId(position);
                // A pending row's tap cancels its delete task and refreshes the list instead of
                // opening the message.
                if (pendingDeleteIds.contains(messageId)) {
                    pendingDeleteIds.remove(Long.valueOf(messageId));
                    DeleteMessageTask deleteTask = deleteTasks.get(messageId);
                    deleteTask.cancel(true);
                    adapter.notifyDataSetChanged();
                } else {
                    VidaMessage message = visibleMessages.get(position);

                    // A message is marked read only once: on the local object, through
                    // MessageService, and in the store's current response. The unread count is
                    // decremented but kept at zero or above, and the response is written back to
                    // the store.
                    if (!message.read) {
                        message.read = true;

                        Intent intent = new Intent(InboxActivity.this, MessageService.class);
                        intent.putExtra("MESSAGE", message);
                        startService(intent);

                        GetUserMessagesResponse messagesResponse = ((VidaApplication) getApplication()).getUserStore().getMessages();
                        for(VidaMessage vidaMessage : messagesResponse.messages) {
                            if (vidaMessage.id == message.id) {
                                vidaMessage.read = true;
                                break;
                            }
                        }
                        messagesResponse.numUnreadMessages--;

                        if (messagesResponse.numUnreadMessages < 0)
                            messagesResponse.numUnreadMessages = 0;

                        allMessages = messagesResponse.messages;
                        ((VidaApplication) getApplication()).getUserStore().saveMessages(messagesResponse);
                    }

                    // Opens the detail pager, which finds this message by ID.
                    Intent intent = new Intent(InboxActivity.this, InboxDetailActivity.class);
                    intent.putExtra("message_id", message.id);
                    startActivity(intent);
                }
            }
        }

        /**
         * Holder for the empty_view layout. It has no fields because nothing is bound to it.
         */
        public class EmptyViewHolder extends RecyclerView.ViewHolder {
            public EmptyViewHolder(View itemView) {
                super(itemView);
            }
        }
    }
}
