/*
 * Robolectric test of the chat screen from a customer's side. Messages are written into the thread
 * keyed by the current global user's uid, and the chat list is read back with each row's text and
 * whether it uses the own-message layout. Sending from the input field adds a message only for
 * non-blank text and then clears the field.
 */
package com.milelor.keyon.ui.chat;

import static org.junit.Assert.assertEquals;

import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.TextView;

import com.milelor.keyon.R;
import com.milelor.keyon.TestSupport;
import com.milelor.keyon.data.AppData;
import com.milelor.keyon.model.MessageModel;
import com.milelor.keyon.model.UserModel;
import com.milelor.keyon.util.FirebaseUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ChatActivityTest {

    /**
     * Posts into the thread of the current global user, so AppData.user.uid must be set before the
     * first call.
     */
    private static void say(UserModel user, String text) {
        FirebaseUtil.getMessagesRef().child(AppData.user.uid).push().setValue(MessageModel.getInstance(user, text));
        TestSupport.idle();
    }

    // Text and layout of the message at that position.
    private static String shown(RecyclerView list, int position) {
        TestSupport.layout(list);
        TextView text = list.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.tv_message);
        // Appends " (me)" when the row uses the own-message layout, so one string checks both text
        // and side.
        return text.getText() + (list.getAdapter().getItemViewType(position) == R.layout.item_recycler_chat_me ? " (me)" : "");
    }

    @Test
    public void customerChatsInOwnThread() {
        TestSupport.reset();
        // A sender with only is_admin set; its message shows without " (me)".
        UserModel admin = new UserModel();
        admin.is_admin = "YES";
        AppData.user = new UserModel();
        AppData.user.uid = TestSupport.createUser("ann@ex.com", "secret1", "Ann Lee", false);
        say(AppData.user, "Hello?");
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class).setup().get();
        TestSupport.idle();
        RecyclerView list = chat.findViewById(R.id.rcl_main);
        assertEquals("Hello? (me)", shown(list, 0));
        say(admin, "Hi Ann");
        assertEquals("Hi Ann", shown(list, 1));

        EditText message = chat.findViewById(R.id.edt_message);
        // A whitespace-only message is not sent. After "Thanks" the list holds exactly three
        // messages (Hello?, Hi Ann, Thanks) and the field is empty.
        message.setText("  ");
        chat.findViewById(R.id.iv_send).performClick();
        message.setText("Thanks");
        chat.findViewById(R.id.iv_send).performClick();
        TestSupport.idle();
        assertEquals(3, list.getAdapter().getItemCount());
        assertEquals("Thanks (me)", shown(list, 2));
        assertEquals("", message.getText().toString());
    }
}
