/*
 * Lets the user attach up to a set number of images and one video, each chosen in an external
 * picker that is started for a result. A click on the image or video button goes to
 * startMediaSelection. That method swaps the button for a spinner, tells the host activity through
 * Callbacks and starts the picker. onActivityResult then fills the first free thumbnail slot or
 * the video preview, and onResume puts the buttons back. These steps and the delete buttons share
 * the slot map, the image counter and the video flag, and checkAttachmentsCount works out the
 * empty label and button opacity again after a removal. The host activity must implement
 * Callbacks, because startMediaSelection and onActivityResult cast it without a check.
 */
package com.mirenix.ezguard.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.Fragment;

import com.mirenix.ezguard.R;
import com.mirenix.ezguard.utils.Media;
import com.mirenix.ezguard.utils.PathUtil;
import com.mirenix.ezguard.utils.UI;

import io.sentry.core.Sentry;

import java.io.File;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class MediaAttachmentFragment extends Fragment {

    /**
     * Request code of the picker that is currently open, or null when none is. It is set before
     * launch so repeated clicks are ignored, and onResume clears it once the picker has returned.
     */
    private Integer mediaSelectionStartedFor = null;
    private LinearLayout addImageBtn;
    private LinearLayout addVideoBtn;
    private ProgressBar addImageIntentLoader;
    private ProgressBar addVideoIntentLoader;

    /**
     * Passed to startActivityForResult and matched in onActivityResult; the same value also picks
     * image or video mode in startMediaSelection.
     */
    private static final int PICK_IMAGE_REQUEST = 200;
    private static final int PICK_VIDEO_REQUEST = 201;
    /**
     * Maps each thumbnail slot's view id to its bitmap, where null means the slot is free. The
     * insertion order from onCreateView decides which slot is filled first and the order in which
     * getAttachedImages returns bitmaps.
     */
    private LinkedHashMap<Integer,Bitmap> mediaImageAttachmentViews = new LinkedHashMap<>();
    private boolean videoFileIsAttached = false;
    /**
     * Count of filled slots, kept in step with the map: it goes up when a slot is filled and down
     * when that slot's delete button is pressed.
     */
    private int attachedImages = 0;
    /**
     * Defaults to 8, the same as the eight slots registered in onCreateView; onInflate can replace
     * it from XML, and so can setMaxAttachedImages.
     */
    private int maxAttachedImages = 8;
    private boolean galleryEnabled = true;
    private ViewGroup rootView;
    private boolean videoButtonAvailable = true;

    /**
     * Called after a removal. It shows the empty label only when no image and no video remain, and
     * gives the add-image button full opacity once the count is under the limit. Hiding the label
     * is left to the attach paths.
     */
    private void checkAttachmentsCount() {
        if (attachedImages == 0 && !videoFileIsAttached) {
            rootView.findViewById(R.id.emptyMediaLabel).setVisibility(View.VISIBLE);
        }

        if (attachedImages < maxAttachedImages) {
            rootView.findViewById(R.id.imageBtn).setAlpha((float) 1);
        }
    }

    private void startMediaSelection(int action_code, String dialog_title) {

        // A second click while a picker is pending does nothing, so only one picker runs at a
        // time.
        if (mediaSelectionStartedFor != null) { return; }
        mediaSelectionStartedFor = action_code;

        if (action_code == PICK_IMAGE_REQUEST) {
            ((Callbacks)getActivity()).onAttachStarting(addImageBtn);
            addVideoBtn.setAlpha((float) 0.4);
            addImageBtn.setVisibility(View.GONE);
            // The spinner takes the hidden button's current size so the row keeps its layout; the
            // video spinner also gets a 5 dp start margin.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(addImageBtn.getWidth(), addImageBtn.getHeight());
            addImageIntentLoader.setLayoutParams(params);
            addImageIntentLoader.setVisibility(View.VISIBLE);
        } else if (action_code == PICK_VIDEO_REQUEST) {
            ((Callbacks)getActivity()).onAttachStarting(addVideoBtn);
            addImageBtn.setAlpha((float) 0.4);
            addVideoBtn.setVisibility(View.GONE);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(addVideoBtn.getWidth(), addVideoBtn.getHeight());
            params.setMarginStart(UI.dpsToPixels(getActivity(), 5));
            addVideoIntentLoader.setLayoutParams(params);
            addVideoIntentLoader.setVisibility(View.VISIBLE);
        }

        // The picker intent is built for exactly one kind of media, and action_code comes back as
        // requestCode in onActivityResult.
        Intent startIntent = Media.getMediaIntent(getActivity(), dialog_title, galleryEnabled, action_code == PICK_IMAGE_REQUEST, action_code == PICK_VIDEO_REQUEST);
        startActivityForResult(startIntent, action_code);
    }

    /**
     * Builds a new list on each call, holding the bitmaps of filled slots in slot order and
     * skipping freed slots.
     */
    public List<Bitmap> getAttachedImages() {
        List<Bitmap> attachedImages = new ArrayList<>();

        for (Map.Entry<Integer, Bitmap> entry : mediaImageAttachmentViews.entrySet()) {
            if (entry.getValue() != null) {
                attachedImages.add(entry.getValue());
            }
        }

        return attachedImages;
    }

    @Override
    public void onActivityResult(final int requestCode, int resultCode, final Intent data) {
        final Bitmap imageBitmap;
        final Uri uri;

        // Any other result code, such as a cancelled picker, goes straight to onAttachFinished at
        // the end.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == PICK_IMAGE_REQUEST) {
                imageBitmap = Media.getImageFromResult(getActivity(), resultCode, data);
                // If the image cannot be read, the method still reports onAttachFinished before it
                // returns, and every slot stays as it was.
                if (imageBitmap == null) {
                    ((Callbacks)getActivity()).onAttachFinished();
                    super.onActivityResult(requestCode, resultCode, data);
                    return;
                }
                uri = Media.getUriFromResult(getActivity(), data);

                // Fills the first free slot in insertion order and breaks at once. Replacing the
                // value of an existing key is not a structural change to a LinkedHashMap, so the
                // iteration is not disturbed. If every slot is full, nothing is filled or counted.
                for (Map.Entry<Integer, Bitmap> entry : mediaImageAttachmentViews.entrySet()) {
                    if (entry.getValue() != null) { continue; }

                    mediaImageAttachmentViews.put(entry.getKey(), imageBitmap);
                    final ConstraintLayout newImageView = rootView.findViewById(entry.getKey());
                    ImageView previewView = (ImageView) newImageView.findViewWithTag("preview");
                    previewView.setImageBitmap(imageBitmap);
                    // Tapping the thumbnail opens the picked uri in an external viewer and grants
                    // it read permission.
                    previewView.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "image/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    });

                    View deleteView = newImageView.findViewWithTag("clearBtn");
                    // Deleting frees the slot under its view id so a later pick can reuse it, then
                    // works out the label and button state again.
                    deleteView.setOnClickListener(v -> {
                        newImageView.setVisibility(View.GONE);
                        mediaImageAttachmentViews.put(newImageView.getId(), null);
                        attachedImages--;
                        checkAttachmentsCount();
                    });

                    newImageView.setVisibility(View.VISIBLE);
                    attachedImages++;
                    break;
                }

                // At the limit the add button is dimmed; its click handler in onCreateView also
                // refuses more picks at that count.
                if (attachedImages == maxAttachedImages) {
                    rootView.findViewById(R.id.imageBtn).setAlpha((float) 0.4);
                }

                rootView.findViewById(R.id.emptyMediaLabel).setVisibility(View.GONE);
            } else if (requestCode == PICK_VIDEO_REQUEST) {
                uri = Media.getUriFromResult(getActivity(), data);

                // Starts as the path held by Media, which is used as is when the result came from
                // the camera. Any other result is resolved from its uri to a file path instead.
                String realPath = Media.filePath;

                if (!Media.isCamera(getActivity(), data)) {
                    try {
                        realPath = PathUtil.getPath(getActivity(), uri);
                    } catch (URISyntaxException e) {
                        Sentry.captureException(e);
                        ((Callbacks)getActivity()).onAttachFinished();
                        super.onActivityResult(requestCode, resultCode, data);

                        return;
                    }
                    if (realPath == null) {
                        ((Callbacks)getActivity()).onAttachFinished();
                        super.onActivityResult(requestCode, resultCode, data);
                        return;
                    }
                }

                File videoFile = new File(realPath);
                // Size is checked in whole kilobytes. For example, a 20 MB file is 20,971,520
                // bytes, which gives 20480 KB; that is over 16000, so only the too-big dialog
                // appears and nothing is attached.
                long fileSizeInKB = videoFile.length() / 1024;
                if (fileSizeInKB > 16000) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                    builder.setTitle(R.string.video_too_big_dialog_title);
                    builder.setMessage(R.string.video_too_big_dialog_message);
                    builder.setNegativeButton(R.string.dismiss, null);

                    builder.show();
                } else {
                    // The flag is set only when the host takes the file without a
                    // ClassCastException; the preview below is shown either way.
                    try {
                        ((Callbacks)getActivity()).onVideoAttached(videoFile);
                        videoFileIsAttached = true;
                    } catch (ClassCastException e) {
                        Sentry.captureException(e);
                    }

                    final ConstraintLayout videoThumbView = rootView.findViewById(R.id.videoThumbView);
                    ImageView previewView = videoThumbView.findViewById(R.id.thumbView);

                    // The preview bitmap is read from the file path, not from the uri.
                    previewView.setImageBitmap(ThumbnailUtils.createVideoThumbnail(realPath, MediaStore.Images.Thumbnails.MINI_KIND));
                    previewView.setOnClickListener(v -> {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setDataAndType(uri, "video/*");
                        intent.setFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                        startActivity(intent);
                    });

                    // Removing the video passes null to the host, clears the flag and brings back
                    // the video button so another video can be picked.
                    videoThumbView.findViewById(R.id.delVideoBtn).setOnClickListener(v -> {
                        videoThumbView.setVisibility(View.GONE);
                        rootView.findViewById(R.id.videoBtn).setAlpha((float) 1);
                        try {
                            ((Callbacks)getActivity()).onVideoAttached(null);
                            videoFileIsAttached = false;
                        } catch (ClassCastException e) {
                            Sentry.captureException(e);
                        }
                        checkAttachmentsCount();
                    });

                    videoThumbView.setVisibility(View.VISIBLE);
                    rootView.findViewById(R.id.emptyMediaLabel).setVisibility(View.GONE);
                    // Dimmed because the video button's click handler refuses a second video while
                    // one is attached.
                    rootView.findViewById(R.id.videoBtn).setAlpha((float) 0.4);
                }
            }
        }


        ((Callbacks)getActivity()).onAttachFinished();
        // Passing the result to the base class comes last, after onAttachFinished has been
        // reported for every result code, cancellations included.
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Contract for the host activity. onAttachStarting gets the button being swapped for a
     * spinner, onAttachFinished follows each picker result, and onVideoAttached gets the chosen
     * file, or null when the video is removed.
     */
    public interface Callbacks {
        void onAttachStarting(View view);
        void onAttachFinished();
        void onVideoAttached(File videoFile);
    }

    public MediaAttachmentFragment() {
        // Required empty public constructor
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_media_attachment, container, false);

        // Registers the eight thumbnail slots as free, in the order they will be filled.
        mediaImageAttachmentViews.put(R.id.imageThumbView1, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView2, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView3, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView4, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView5, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView6, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView7, null);
        mediaImageAttachmentViews.put(R.id.imageThumbView8, null);

        addImageBtn = rootView.findViewById(R.id.imageBtn);
        addVideoBtn = rootView.findViewById(R.id.videoBtn);
        addImageIntentLoader = rootView.findViewById(R.id.addImageIntentLoader);
        addVideoIntentLoader = rootView.findViewById(R.id.addVideoIntentLoader);

        // onInflate runs before this and may already have set videoButtonAvailable from XML.
        if (videoButtonAvailable) {
            addVideoBtn.setVisibility(View.VISIBLE);
        } else {
            addVideoBtn.setVisibility(View.GONE);
        }

        addImageBtn.setOnClickListener(v -> {
            // These guards repeat the limits: no picker opens at the image limit or while a video
            // is attached.
            if (attachedImages == maxAttachedImages) { return; }
            startMediaSelection(PICK_IMAGE_REQUEST, getString(R.string.add_image));
        });

        addVideoBtn.setOnClickListener(v -> {
            if (videoFileIsAttached) { return; }
            startMediaSelection(PICK_VIDEO_REQUEST, getString(R.string.add_video));
        });

        return rootView;
    }

    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, @Nullable Bundle savedInstanceState) {
        super.onInflate(context, attrs, savedInstanceState);
        TypedArray ta = context.obtainStyledAttributes(attrs, R.styleable.MediaAttachmentFragment);
        // Attributes are read by index from the MediaAttachmentFragment styleable. The first is
        // the image limit, default 8, and the second controls the video button, default true. The
        // array is recycled after use.
        this.maxAttachedImages = ta.getInt(0, 8);
        this.videoButtonAvailable = ta.getBoolean(1, true);
        ta.recycle();
    }

    @Override
    public void onResume() {
        super.onResume();

        // Runs only when a picker was started. It restores both buttons from the current counts,
        // hides the spinners and clears the pending marker so a new selection can begin.
        if (mediaSelectionStartedFor != null) {
            if (attachedImages < maxAttachedImages) {
                addImageBtn.setAlpha((float) 1);
            }
            if (!videoFileIsAttached) {
                addVideoBtn.setAlpha((float) 1);
            }
            addImageBtn.setVisibility(View.VISIBLE);
            if (videoButtonAvailable) {
                addVideoBtn.setVisibility(View.VISIBLE);
            } else {
                addVideoBtn.setVisibility(View.GONE);
            }
            addImageIntentLoader.setVisibility(View.GONE);
            addVideoIntentLoader.setVisibility(View.GONE);

            mediaSelectionStartedFor = null;
        }
    }

    /**
     * Takes effect at the next picker launch, where it is passed to Media.getMediaIntent.
     */
    public void setGalleryEnabled(boolean galleryEnabled) {
        this.galleryEnabled = galleryEnabled;
    }

    public void setMaxAttachedImages(int maxAttachedImages) {
        this.maxAttachedImages = maxAttachedImages;
    }
}
