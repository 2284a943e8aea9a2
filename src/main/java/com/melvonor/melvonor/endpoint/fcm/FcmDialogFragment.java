/*
 * newInstance stores the message and the dashboard flag in the fragment arguments, and
 * onCreateDialog reads them back to build an AlertDialog. The dialog has one of three bodies: the
 * saved response for an answered message, radio buttons for a multiple-choice message, or a text
 * field for an open question. FcmAnswerUpdater records the opening and any answer in the stored
 * history, and ReceiptSender posts the answer. onDismiss refreshes the dashboard whenever the
 * fragment still has an activity.
 */
package com.melvonor.melvonor.endpoint.fcm;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.AppCompatEditText;
import androidx.appcompat.widget.AppCompatTextView;
import androidx.fragment.app.DialogFragment;

import com.melvonor.melvonor.DialogActivity;
import com.melvonor.melvonor.utils.navigation.FcmAnswerUpdater;
import com.melvonor.melvonor.utils.navigation.NavigationActions;
import com.melvonor.appschov2.essec.R;

/**
 * Shows one push message. A multiple-choice message offers its choices and an open question a text
 * field; the answer is kept in the history and sent to the server. Opening the message marks it
 * read.
 */
public class FcmDialogFragment extends DialogFragment {

    /**
     * dashboard tells FcmAnswerUpdater which screen to update: the dashboard cards or the
     * messaging section.
     */
    public static FcmDialogFragment newInstance(FcmObject message, boolean dashboard) {
        Bundle args = new Bundle();
        // The keys "fcm_object" and "dashboard" must match the ones onCreateDialog reads.
        // FcmObject is Serializable, which lets the whole message go into the Bundle.
        args.putSerializable("fcm_object", message);
        args.putBoolean("dashboard", dashboard);
        FcmDialogFragment fcmDialogFragment = new FcmDialogFragment();
        fcmDialogFragment.setArguments(args);
        return fcmDialogFragment;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        final Context context = requireContext();
        final FcmObject message = (FcmObject) requireArguments().getSerializable("fcm_object");
        final boolean dashboard = requireArguments().getBoolean("dashboard");
        // A message with no payload gets an empty Payload, whose getters return "" and an empty
        // choice list, so the dialog shows blank text instead of failing. Otherwise only the first
        // payload is shown, whatever its lang.
        final FcmObject.Payload payload = message.getPayload().isEmpty() ? new FcmObject.Payload() : message.getPayload().get(0);
        final FcmAnswerUpdater answerUpdater = new FcmAnswerUpdater();

        // This is called with true and no answer as soon as the dialog is created, so a cancelled
        // dialog still counts as opened. It runs again whenever the dialog is re-created.
        answerUpdater.updateAnswer(context.getApplicationContext(), message, dashboard, true, null);

        View view = View.inflate(context, R.layout.dialog_fcm, null);
        ((AppCompatTextView) view.findViewById(R.id.fcm_dialog_content)).setText(payload.getContent());
        final RadioGroup choices = view.findViewById(R.id.fcm_dialog_choices);
        final AppCompatEditText answerField = view.findViewById(R.id.fcm_dialog_answer);
        AppCompatTextView response = view.findViewById(R.id.fcm_dialog_response);

        final boolean multipleChoice = "multiplechoice".equals(message.getType());
        // question is true only for an unanswered "multiplechoice" or "openquestion". For example,
        // an answered poll or a "simple" message gets false and only an OK button.
        final boolean question = !message.isAnswered() && (multipleChoice || "openquestion".equals(message.getType()));
        // The answered case is tested first, so an answered poll shows its response and neither
        // choices nor a text field.
        if (message.isAnswered()) {
            response.setText(getString(R.string.fcm_answered, message.getResponse()));
            response.setVisibility(View.VISIBLE);
        } else if (multipleChoice) {
            for (String choice : payload.getChoices()) {
                RadioButton button = new RadioButton(context);
                // Each button needs its own id so the RadioGroup keeps a single button checked and
                // getCheckedRadioButtonId can find it at send time.
                button.setId(View.generateViewId());
                button.setText(choice);
                choices.addView(button);
            }
            choices.setVisibility(View.VISIBLE);
        } else if (question) {
            answerField.setVisibility(View.VISIBLE);
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(payload.getTitle())
                .setView(view);
        if (question) {
            // A null listener still closes the dialog on click, until the OnShowListener replaces
            // the click handling. Cancel just closes it and leaves the message unanswered.
            builder.setPositiveButton(R.string.fcm_send, null)
                    .setNegativeButton(android.R.string.cancel, null);
        } else {
            builder.setPositiveButton(android.R.string.ok, null);
        }
        final AlertDialog dialog = builder.create();

        // The send button is wired once the dialog is shown, so an empty answer keeps it open
        if (question) {
            // getButton returns the button only once the dialog is shown, which is why the
            // listener is attached here.
            dialog.setOnShowListener(d -> dialog.getButton(AlertDialog.BUTTON_POSITIVE).setOnClickListener(v -> {
                String answer;
                if (multipleChoice) {
                    // With nothing checked the id is -1, findViewById finds no view, and the
                    // answer becomes "".
                    RadioButton checked = choices.findViewById(choices.getCheckedRadioButtonId());
                    answer = checked == null ? "" : checked.getText().toString();
                } else {
                    // Trimming makes an answer of only spaces count as empty, and "  yes " is sent
                    // as "yes".
                    answer = answerField.getText() == null ? "" : answerField.getText().toString().trim();
                }
                if (answer.isEmpty()) {
                    if (multipleChoice) {
                        Toast.makeText(context, R.string.fcm_answer_empty, Toast.LENGTH_SHORT).show();
                    } else {
                        answerField.setError(getString(R.string.fcm_answer_empty));
                    }
                    return;
                }
                // The history is updated before the post, and the update does not wait for the
                // network, so the answer shows even when the post fails.
                answerUpdater.updateAnswer(context.getApplicationContext(), message, dashboard, false, answer);
                ReceiptSender.sendAnswer(context.getApplicationContext(), message.getId(), answer);
                dialog.dismiss();
            }));
        }
        return dialog;
    }

    /**
     * Opened from a notification, the DialogActivity only carried this dialog and closes with it.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        super.onDismiss(dialog);
        // getActivity() is null once the fragment is detached, and then neither the refresh nor
        // finish happens.
        if (getActivity() != null) {
            new NavigationActions().refreshDashboard(getActivity().getApplicationContext());
            if (getActivity() instanceof DialogActivity) {
                getActivity().finish();
            }
        }
    }
}
