package networking;

import androidx.fragment.app.Fragment;

public class ConversationFragment extends Fragment {
    public int conversationId;

    public static ConversationFragment newInstance(int conversationId) {
        return new ConversationFragment();
    }

    public void setConversation(int conversationId) {
    }
}
