/*
 * Lets the user change a data item's status, customer status and remarks, then confirm the change
 * in a dialog that asks for a name, a signature that may be required, and a position for
 * "eventLog" items. Listeners edit the working copy `item` directly and compare it with
 * `initialItem`, a clone taken on first creation; both are kept across recreation through the
 * saved state. evaluateIsChanged enables the send button and reports the flag to the host
 * activity, while evaluateSendDialog enables the dialog's OK button. On OK the signature and
 * attached images are scaled, compressed and Base64-encoded, then passed with the item to the
 * activity's saveUpdate.
 */
package com.mirenix.ezguard.fragments;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;

import com.github.gcacace.signaturepad.views.SignaturePad;
import com.mirenix.ezguard.R;
import com.mirenix.ezguard.activities.DataItemReviewAndReplyActivity;
import com.mirenix.ezguard.data.entities.DataItem;
import com.mirenix.ezguard.data.entities.SpinnerObject;
import com.mirenix.ezguard.utils.Media;
import com.mirenix.ezguard.views.EZSignaturePad;
import com.mirenix.ezguard.views.EditTextListener;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Objects;

public class DataItemReplyFragment extends Fragment {

    /**
     * Limit on attached images, read from the arguments in onCreate; both reads use 1 when the
     * argument is absent.
     */
    private int maxAttachedImages = 1;

    /**
     * Working copy that the listeners change in place; it is the object passed to saveUpdate.
     */
    private DataItem item;
    /**
     * Baseline for change detection; no code here writes to it after it is set.
     */
    private DataItem initialItem;
    private boolean signatureRequired;

    /**
     * Customer status choices for each status value (0, 1 or 2, as set by the radio buttons);
     * updateCustomerStatusAdapter requires an entry for the current status.
     */
    private HashMap<Integer, List<SpinnerObject>> customerStatuses;
    private List<SpinnerObject> eventLogPositions;

    private Spinner customerStatusSpinner;

    /**
     * Assigned again each time the send dialog opens, so it refers to the pad of the most recently
     * opened dialog.
     */
    private EZSignaturePad mSignaturePad;

    private Button sendBtn;

    /**
     * The item counts as changed if its status differs, its customer status id differs, or its
     * remarks are non-empty. Remarks are trimmed when stored and are not compared with
     * initialItem. Objects.equals allows either id to be null. For example, a change from status 1
     * to 2 with empty remarks enables send.
     */
    private void evaluateIsChanged() {
        boolean isChanged = item.status != initialItem.status ||
                !TextUtils.isEmpty(item.remarks) ||
                !Objects.equals(item.customerStatusId, initialItem.customerStatusId);
        // The cast requires the host to be a DataItemReviewAndReplyActivity.
        sendBtn.setEnabled(isChanged);
        ((DataItemReviewAndReplyActivity)requireActivity()).setItemChanged(isChanged);
    }

    /**
     * OK is enabled only when a trimmed name is present, the pad is signed or no signature is
     * required, and, for "eventLog" items, a position id is set.
     */
    private void evaluateSendDialog(AlertDialog dialog) {
        boolean isEnabled = !TextUtils.isEmpty(item.updatedBy) &&
                (mSignaturePad.isSigned() || !signatureRequired) &&
                (!item.type.equals("eventLog") || item.eventLogPositionId != null);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(isEnabled);
    }

    /**
     * Packs all inputs into the arguments so they are restored when the fragment is recreated. The
     * list cast requires an ArrayList, and a null signatureRequired fails when it is unboxed.
     */
    public static DataItemReplyFragment newInstance(
            DataItem item,
            HashMap<Integer, List<SpinnerObject>> customerStatuses,
            List<SpinnerObject> eventLogPositions,
            Boolean signatureRequired,
            int maxAttachedImages
    ) {
        Bundle args = new Bundle();
        args.putParcelable("item", item);
        args.putParcelableArrayList("eventLogPositions", (ArrayList<? extends Parcelable>) eventLogPositions);
        args.putSerializable("customerStatuses", customerStatuses);
        args.putBoolean("signatureRequired", signatureRequired);
        args.putInt("maxAttachedImages", maxAttachedImages);
        DataItemReplyFragment fragment = new DataItemReplyFragment();
        fragment.setArguments(args);

        return fragment;
    }

    /**
     * Each radio button writes its fixed status value and then reloads the customer status choices
     * for that status.
     */
    private void setStatusRadioClickListener(RadioButton radioButton, int value) {
        radioButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                item.status = value;
                updateCustomerStatusAdapter(item.status);
            }
        });
    }

    /**
     * Rebuilds the customer-status spinner for the given status and reselects the current id when
     * there is one. The lookup object has a null label, so adapter.getPosition finds it only
     * through SpinnerObject equality. requireNonNull throws if the map has no list for this
     * status.
     */
    private void updateCustomerStatusAdapter(int value) {
        SpinnerObject selectedCustomerStatus = null;
        if (item.customerStatusId != null) {
            selectedCustomerStatus = new SpinnerObject(item.customerStatusId, null);
        }
        ArrayAdapter<SpinnerObject> adapter = new ArrayAdapter<>(
                requireActivity(),
                R.layout.spinner_data_item,
                Objects.requireNonNull(customerStatuses.get(value))
        );
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        customerStatusSpinner.setAdapter(adapter);
        if (selectedCustomerStatus != null) {
            customerStatusSpinner.setSelection(adapter.getPosition(selectedCustomerStatus));
        }
        evaluateIsChanged();
    }

    /**
     * Passes the image limit to the child attachment fragment, which is identified by its
     * container id. The limit is read from the arguments with a default of 1.
     */
    @Override
    public void onAttachFragment(@NonNull Fragment fragment) {
        super.onAttachFragment(fragment);
        if (fragment.getId() == R.id.mediaAttachmentFragment) {
            ((MediaAttachmentFragment)fragment).setMaxAttachedImages(requireArguments().getInt("maxAttachedImages", 1));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // After recreation, both the edited item and its baseline come from the saved state, so
        // unsent edits survive. On first creation the baseline is a clone of the argument item.
        // The remaining values do not change, so they are always reread from the arguments.
        if (savedInstanceState != null) {
            item = savedInstanceState.getParcelable("item");
            initialItem = savedInstanceState.getParcelable("initialItem");
        } else {
            item = Objects.requireNonNull(requireArguments().getParcelable("item"));
            initialItem = (DataItem) item.clone();
        }
        //noinspection unchecked
        customerStatuses = (HashMap<Integer, List<SpinnerObject>>) getArguments().getSerializable("customerStatuses");
        eventLogPositions = getArguments().getParcelableArrayList("eventLogPositions");
        signatureRequired = getArguments().getBoolean("signatureRequired");
        maxAttachedImages = getArguments().getInt("maxAttachedImages", 1);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_data_item_reply, container, false);
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Saving both copies keeps the change comparison correct after recreation.
        outState.putParcelable("item", item);
        outState.putParcelable("initialItem", initialItem);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // In right-to-left layouts the whole view is mirrored horizontally.
        if (getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
            view.setRotationY(180);
        }

        RadioButton radioButtonNew = view.findViewById(R.id.radioButtonNew);
        RadioButton radioButtonProcessing = view.findViewById(R.id.radioButtonProcessing);
        RadioButton radioButtonClosed = view.findViewById(R.id.radioButtonClosed);

        // Status mapping: 0 is Closed, 1 is New, 2 is Processing. For 2, New is hidden, so a
        // Processing item cannot be set back to New. Any other value checks no button.
        switch (item.status) {
            case 0:
                radioButtonClosed.setChecked(true);
                break;
            case 1:
                radioButtonNew.setChecked(true);
                break;
            case 2:
                radioButtonProcessing.setChecked(true);
                radioButtonNew.setVisibility(View.GONE);
                break;
        }

        sendBtn = view.findViewById(R.id.sendBtn);
        // Each click builds a new dialog with new views and a new EZSignaturePad.
        sendBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlertDialog.Builder builder = new AlertDialog.Builder(requireActivity());

                LinearLayout container = (LinearLayout) getLayoutInflater()
                        .inflate(R.layout.item_reply_dialog_layout, null);

                LinearLayout positionContainer = container.findViewById(R.id.positionContainer);
                SignaturePad signaturePad = container.findViewById(R.id.taskSignature);
                ImageView clearBtn = container.findViewById(R.id.taskClearSignatureBtn);
                Spinner positionSpinner = container.findViewById(R.id.eventLogPositions);
                EditTextListener nameEt = container.findViewById(R.id.nameEt);
                View nameRequired = container.findViewById(R.id.nameRequired);
                View positionRequired = container.findViewById(R.id.positionRequired);
                View signatureRequiredView = container.findViewById(R.id.signatureRequired);

                builder.setView(container)
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {

                                // The stream stays empty if nothing is signed, and in that case
                                // null is sent instead of a signature.
                                ByteArrayOutputStream signatureStream = new ByteArrayOutputStream();
                                List<String> base64Images = new ArrayList<>();
                                if (mSignaturePad.isSigned()) {
                                    Bitmap signatureBitmap = mSignaturePad.getSignaturePadView().getTransparentSignatureBitmap();
                                    // The signature is scaled to fit within 240x200 and saved as
                                    // PNG, which keeps its transparency and ignores the quality
                                    // value.
                                    Media.resizeMaxDimensions(signatureBitmap, 240, 200).compress(Bitmap.CompressFormat.PNG, 80, signatureStream);
                                }
                                // Each image from the child attachment fragment is scaled to fit
                                // within 800x600, compressed as JPEG at quality 80, and
                                // Base64-encoded with DEFAULT flags, which add line breaks.
                                for (Bitmap bitmap : ((MediaAttachmentFragment) getChildFragmentManager().findFragmentById(R.id.mediaAttachmentFragment))
                                        .getAttachedImages()) {
                                    ByteArrayOutputStream imageStream = new ByteArrayOutputStream ();
                                    Media.resizeMaxDimensions(bitmap, 800, 600).compress(Bitmap.CompressFormat.JPEG, 80, imageStream);
                                    base64Images.add(
                                            Base64.encodeToString(imageStream.toByteArray(), Base64.DEFAULT)
                                    );
                                }

                                ((DataItemReviewAndReplyActivity)getActivity()).saveUpdate(item,
                                        mSignaturePad.isSigned() ? Base64.encodeToString(signatureStream.toByteArray(), Base64.DEFAULT) : null,
                                        base64Images
                                );
                            }
                        })
                        .setNegativeButton(R.string.cancel, null);
                // The dialog can only be closed with OK or Cancel.
                builder.setCancelable(false);

                if (!signatureRequired) {
                    // INVISIBLE hides the marker but keeps its space in the layout.
                    signatureRequiredView.setVisibility(View.INVISIBLE);
                }
                // Dialog buttons exist only after show(), so OK is disabled afterwards and stays
                // disabled until evaluateSendDialog allows it.
                AlertDialog dialog = builder.show();
                dialog.getButton(AlertDialog.BUTTON_POSITIVE).setEnabled(false);
                nameEt.addTextChangedListener(new TextWatcher() {
                    @Override
                    public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

                    @Override
                    public void onTextChanged(CharSequence s, int start, int before, int count) {
                        // The trimmed name is written straight onto item, so it stays set even if
                        // the dialog is cancelled.
                        item.updatedBy = s.toString().trim();
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        nameRequired.setBackground(getActivity().getResources().getDrawable(
                                !TextUtils.isEmpty(item.updatedBy) ? R.drawable.ic_validation_ok_24dp : R.drawable.ic_requierd_24dp));
                        evaluateSendDialog(dialog);
                    }
                });

                // The runnable updates the signature marker and rechecks whether OK can be
                // enabled.
                mSignaturePad = new EZSignaturePad(getActivity(), signaturePad, clearBtn, null, false, new Runnable() {
                    @Override
                    public void run() {
                        signatureRequiredView.setBackground(getActivity().getResources().getDrawable(
                                mSignaturePad.isSigned() ? R.drawable.ic_validation_ok_24dp : R.drawable.ic_requierd_24dp));
                        evaluateSendDialog(dialog);
                    }
                });

                // The position picker is shown only for "eventLog" items, which is the same
                // condition evaluateSendDialog checks.
                positionContainer.setVisibility(item.type.equals("eventLog") ? View.VISIBLE : View.GONE);

                ArrayAdapter<SpinnerObject> positionAdapter = new ArrayAdapter<>(
                        requireActivity(),
                        R.layout.spinner_data_item,
                        eventLogPositions
                );
                positionAdapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
                positionSpinner.setAdapter(positionAdapter);
                positionSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                        // Stores the chosen position id. An entry with a null id keeps the marker
                        // at required and OK disabled.
                        item.eventLogPositionId = ((SpinnerObject)parent.getItemAtPosition(position)).id;
                        positionRequired.setBackground(getActivity().getResources().getDrawable(
                            item.eventLogPositionId != null ? R.drawable.ic_validation_ok_24dp : R.drawable.ic_requierd_24dp));
                        evaluateSendDialog(dialog);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> parent) {}
                });

            }
        });

        setStatusRadioClickListener(radioButtonNew, 1);
        setStatusRadioClickListener(radioButtonProcessing, 2);
        setStatusRadioClickListener(radioButtonClosed, 0);

        // The first adapter load runs before the selection listener below is attached.
        customerStatusSpinner = view.findViewById(R.id.customerStatus);
        updateCustomerStatusAdapter(item.status);
        customerStatusSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Stores the chosen customer status id and rechecks the send button.
                item.customerStatusId = ((SpinnerObject)parent.getItemAtPosition(position)).id;
                evaluateIsChanged();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        EditTextListener remarks = view.findViewById(R.id.remarks);
        remarks.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Remarks are trimmed, so whitespace alone does not count as a change.
                item.remarks = s.toString().trim();
            }

            @Override
            public void afterTextChanged(Editable s) {
                evaluateIsChanged();
            }
        });

        // Sets the initial send-button state and activity flag from the current item; for example,
        // an item restored with edits starts with send enabled.
        evaluateIsChanged();

    }
}
