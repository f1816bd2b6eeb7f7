/*
 * Pages through the stored messages, one MessageItemFragment per message, starting at the ID that
 * InboxActivity passed. Each page is marked read when it is selected. A menu action deletes the
 * current message after a confirm dialog. messages is the store's list, read once in onCreate, and
 * every change goes back through setUserMessages. Delete uses the pager index directly as an index
 * into the stored list, so the two lists must stay in the same order.
 */
package za.co.elrora.android.vida.ui.activities;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;

import java.util.List;

import za.co.elrora.android.vida.R;
import za.co.elrora.android.vida.model.VidaApplication;
import za.co.elrora.android.vida.model.dto.GetUserMessagesResponse;
import za.co.elrora.android.vida.model.dto.VidaMessage;
import za.co.elrora.android.vida.services.MessageService;
import za.co.elrora.android.vida.ui.fragments.MessageItemFragment;

public class InboxDetailActivity extends FragmentActivity {
    private List<VidaMessage> messages;
    private AlertDialog deleteDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_messages_detail);

        // The pager adapter and page listener both index into this list.
        messages = ((VidaApplication) getApplication()).getUserStore().getMessages().messages;
        
        ViewPager pager = (ViewPager) findViewById(R.id.messages_detail_activity_pager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int i) {
                MessageItemFragment fragment = new MessageItemFragment();

                Bundle args = new Bundle();
                // Each page receives its message as a serializable argument.
                args.putSerializable("message", messages.get(i));
                fragment.setArguments(args);

                return fragment;
            }

            @Override
            public int getCount() {
                return messages.size();
            }
        });

        // Set proper page
        for(int i = 0; i < messages.size(); i++) {
            // Matches the long extra "message_id". If no message matches, the pager stays on page
            // 0. The listener is attached after this, so the starting page does not trigger
            // marking read here.
            if (messages.get(i).id == getIntent().getExtras().getLong("message_id")) {
                ((ViewPager) findViewById(R.id.messages_detail_activity_pager)).setCurrentItem(i);
                break;
            }
        }
        
        pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i2) {
                
            }

            @Override
            public void onPageSelected(int i) {
                // Mirrors InboxActivity's tap handling: the local flag is set, MessageService gets
                // the message, the store's copy is flagged, and the unread count is decremented
                // but kept at zero or above.
                VidaMessage message = messages.get(i);
                if (!message.read) {
                    message.read = true;

                    Intent intent = new Intent(InboxDetailActivity.this, MessageService.class);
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

                    ((VidaApplication) getApplication()).getUserStore().saveMessages(messagesResponse);
                }
            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Built once and reused each time the delete menu item is chosen.
        deleteDialog = new AlertDialog.Builder(this, AlertDialog.THEME_DEVICE_DEFAULT_DARK)
                .setTitle(R.string.confirm_delete)
                .setMessage(getString(R.string.delete_message_confirm))
                .setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // The pager's current index is used as the index into the stored list.
                        int currentIndex = ((ViewPager) findViewById(R.id.messages_detail_activity_pager)).getCurrentItem();
                        GetUserMessagesResponse messagesResponse = ((VidaApplication) getApplication()).getUserStore().getMessages();
                        
                        Intent intent = new Intent(InboxDetailActivity.this, MessageService.class);
                        VidaMessage message = messagesResponse.messages.get(currentIndex);
                        intent.putExtra("MESSAGE_ID", message.id);
                        startService(intent);
                        
                        // The unread count drops only if the deleted message was unread, and the
                        // clamp below keeps it at zero or above.
                        if(!message.read){
                            messagesResponse.numUnreadMessages--;    
                        }
                        
                        if (messagesResponse.numUnreadMessages < 0)
                            messagesResponse.numUnreadMessages = 0;
                        
                        messagesResponse.messages.remove(currentIndex);
                        ((VidaApplication) getApplication()).getUserStore().saveMessages(messagesResponse);
                        // Finishing returns to InboxActivity, whose onResume reloads the lists
                        // from the store.
                        finish();
                    }
                }).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {

                    }
                })
                .create();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.messages_detail_menu, menu);
        
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Both handled items still fall through to super, so the method returns whatever the base
        // class returns.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
                break;
            case R.id.message_menu_delete:
                deleteDialog.show();
                break;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onDestroy() {
        // The dialog is dismissed so it is not left attached to a window that is being destroyed.
        deleteDialog.dismiss();

        super.onDestroy();
    }
}
