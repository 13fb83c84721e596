package agenda.ui;

import android.app.Dialog;
import android.content.Context;

public class CommentDialog extends Dialog {
    public CommentDialog(Context context, int idEvent) {
        super(context);
    }
}
