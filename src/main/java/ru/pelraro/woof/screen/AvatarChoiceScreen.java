/*
 * Hosts the avatar-picking flow: a swipe container with a camera page and a gallery page, where
 * what happens after a pick depends on the mode. init() builds both pages, links them to each
 * other, sets up back handling, and registers them as two nodes in one group whose back edges
 * change in live-chat mode. In registration mode a pick opens a name screen. In profile and
 * live-chat modes it opens a preview and then a crop screen; the crop result is uploaded or given
 * to the live-chat helper, and this screen is then removed from the host.
 */
package ru.pelraro.woof.screen;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.View;
import android.widget.TextView;

import java.util.EnumMap;

import life.o.R;

import ru.pelraro.woof.ActivityHost;
import ru.pelraro.woof.controller.profile.AvatarUploader;
import ru.pelraro.woof.editor.MediaDraft;
import ru.pelraro.woof.lifecycle.Anchor;
import ru.pelraro.woof.lifecycle.BackPressHandler;
import ru.pelraro.woof.lifecycle.Edge;
import ru.pelraro.woof.lifecycle.GroupNode;
import ru.pelraro.woof.lifecycle.NestedScrollLifecycleContainer;
import ru.pelraro.woof.lifecycle.SlideMode;
import ru.pelraro.woof.lifecycle.SwipeScreenContainer;
import ru.pelraro.woof.lifecycle.ViewNode;
import ru.pelraro.woof.screen.livechat.LiveChatManager;
import ru.pelraro.woof.screen.registration.NameScreen;
import ru.pelraro.woof.screen.registration.NameScreen_;
import ru.pelraro.woof.util.BitmapUtils;

@SuppressLint("ViewConstructor")
public class AvatarChoiceScreen extends Screen {

	SwipeScreenContainer screenContainer;

	AvatarUploader profileController;

	LiveChatManager liveChatHelper;

	AvatarCameraScreen cameraScreen;
	AvatarFullGalleryScreen galleryScreen;
	ViewNode galleryLifecycle;
	ViewNode cameraLifecycle;

	/**
	 * The context must be an ActivityHost, or the cast in the constructor throws
	 * ClassCastException.
	 */
	final ActivityHost host;
	/**
	 * Expected to be one of the ChoiceMode constants; any other value matches no switch case, so a
	 * pick opens no further screen.
	 */
	final int mode;

	public AvatarChoiceScreen(Context context, int mode) {
		super(context);
		host = (ActivityHost)context;
		this.mode = mode;
	}

	// Builds the camera and gallery pages and links them as swipeable neighbours.
	final void init() {
		// One callback shared by both pages: when either page finishes sending, this whole screen
		// is removed from the host.
		CameraScreen.CameraCallback callback = new CameraScreen.CameraCallback() {

			@Override
			public final void onSendFinished() {
				host.removeLifecycleContainer(AvatarChoiceScreen.this);
			}
		};

		cameraScreen = AvatarCameraScreen_.build(getContext());
		cameraScreen.bindTakePhotoButton();
		cameraScreen.setCameraCallback(callback);
		// Live-chat mode replaces the camera headline text; this relies on the camera layout
		// containing text_headline.
		if (mode == ChoiceMode.MODE_LIVECHAT) {
			TextView textView = (TextView)cameraScreen.findViewById(R.id.text_headline);
			textView.setText(R.string.livechat_make_photo);
		}
		galleryScreen = AvatarFullGalleryScreen_.build(getContext());
		galleryScreen.setGalleryCallback(callback);
		galleryScreen.setAvatarEditListener(new AvatarSelectListener() {
			public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection selection) {
				MediaDraft draft = null;
				// Cases 1, 2 and 3 match MODE_REGISTRATION, MODE_PROFILE and MODE_LIVECHAT.
				switch (mode) {
					case 1: {
						AvatarSelectListener listener = new AvatarSelectListener() {
							public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection select) {
								host.removeLifecycleContainer(AvatarChoiceScreen.this);
								host.resetSwipe();
							}

						};
						NameScreen screen = NameScreen_.create(getContext(), selection);
						screen.setAvatarEditListener(listener);
						host.addLifecycleContainer(screen);
						break;
					}

					case 2:
					case 3: {
						draft = new MediaDraft();
						// The preview draft receives only the file path; the selection's rect is
						// not copied into it.
						draft.filePath = selection.imagePath;
						AvatarSelectListener listener = new AvatarSelectListener() {
							public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection select) {
								AvatarCropScreen.CropListener cropListener = new AvatarCropScreen.CropListener() {
									public final void onCropped(Bitmap photo, Rect rect) {
										byte[] bytes;
										if (mode == ChoiceMode.MODE_LIVECHAT) {
											liveChatHelper.setPhotoDraft(photo, rect);
										} else {
											// For profile mode, the cropped bitmap is turned 90
											// degrees and encoded as JPEG at quality 80 before
											// upload. Live chat gets the bitmap and rect without
											// changes.
											bytes = BitmapUtils.toJpegBytes(BitmapUtils.rotate(photo, 90), 80);
											profileController.uploadAvatar(bytes, rect);
										}
										host.removeLifecycleContainer(AvatarChoiceScreen.this);
									}

								};
								AvatarCropScreen cropScreen = AvatarCropScreen_.create(getContext(), select, cropListener);
								host.addLifecycleContainer(cropScreen);
							}

						};
						AvatarPreviewScreen screen1 = AvatarPreviewScreen_.create(getContext(), draft, listener);
						host.addLifecycleContainer(screen1);
						break;
					}
				}
			}

		}
				);
		galleryScreen.setCameraClick(new OnClickListener() {
			public final void onClick(View p0) {
				screenContainer.swipeToVertex(cameraLifecycle);
			}

		}
				);
		// In registration mode only, pressing back on the camera page finishes the whole activity.
		if (mode == ChoiceMode.MODE_REGISTRATION) {
			cameraScreen.setBackPressedListener(new BackPressHandler() {
				public final boolean handleBackPress() {
					getActivity().finish();
					return true;
				}
			}
					);
		}
		// Handles camera picks the same way as gallery picks above, so both sources lead to the
		// same follow-up screens for each mode.
		cameraScreen.setAvatarEditListener(new AvatarSelectListener() {
			public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection selection) {
				MediaDraft draft = null;
				switch (mode) {
					case 1: {
						AvatarSelectListener listener = new AvatarSelectListener() {
							public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection select) {
								host.removeLifecycleContainer(AvatarChoiceScreen.this);
								host.resetSwipe();
							}

						};
						NameScreen screen = NameScreen_.create(getContext(), selection);
						screen.setAvatarEditListener(listener);
						host.addLifecycleContainer(screen);
						break;
					}

					case 2:
					case 3: {
						draft = new MediaDraft();
						draft.filePath = selection.imagePath;
						AvatarSelectListener listener = new AvatarSelectListener() {
							public final void onAvatarSelected(AvatarChoiceScreen.AvatarSelection select) {
								AvatarCropScreen.CropListener cropListener = new AvatarCropScreen.CropListener() {
									public final void onCropped(Bitmap photo, Rect rect) {
										byte[] bytes;
										if (mode == ChoiceMode.MODE_LIVECHAT) {
											liveChatHelper.setPhotoDraft(photo, rect);
										} else {
											bytes = BitmapUtils.toJpegBytes(BitmapUtils.rotate(photo, 90), 80);
											profileController.uploadAvatar(bytes, rect);
										}
										host.removeLifecycleContainer(AvatarChoiceScreen.this);
									}

								};
								AvatarCropScreen cropScreen = AvatarCropScreen_.create(getContext(), select, cropListener);
								host.addLifecycleContainer(cropScreen);
							}

						};
						AvatarPreviewScreen screen1 = AvatarPreviewScreen_.create(getContext(), draft, listener);
						host.addLifecycleContainer(screen1);
						break;
					}
				}
			}

		}
				);
		cameraScreen.setGalleryClick(new OnClickListener() {
			public final void onClick(View p0) {
				screenContainer.swipeToVertex(galleryLifecycle);
			}

		}
				);
		screenContainer.addView(cameraScreen);
		screenContainer.addView(galleryScreen);
		GroupNode group = new GroupNode(null);
		cameraLifecycle = new ViewNode(group, cameraScreen);
		galleryLifecycle = new ViewNode(group, galleryScreen);
		if (mode == ChoiceMode.MODE_LIVECHAT) {
			galleryLifecycle.linkParents();
		} else {
			cameraLifecycle.linkParents();
		}
		// The camera is reached from the gallery's right edge, and the gallery from the camera's
		// left edge. The BACK anchor goes from the gallery to the camera in every other mode, and
		// from the camera to the gallery in live chat.
		EnumMap cameraAnchor = new EnumMap(Edge.class);
		EnumMap galleryAnchor = new EnumMap(Edge.class);
		cameraAnchor.put(Edge.LEFT, new Anchor(galleryLifecycle, SlideMode.THIRD));
		if (mode != ChoiceMode.MODE_LIVECHAT) {
			galleryAnchor.put(Edge.BACK, new Anchor(cameraLifecycle, SlideMode.THIRD, Edge.RIGHT));
		}
		galleryAnchor.put(Edge.RIGHT, new Anchor(cameraLifecycle, SlideMode.THIRD));
		if (mode == ChoiceMode.MODE_LIVECHAT) {
			cameraAnchor.put(Edge.BACK, new Anchor(galleryLifecycle, SlideMode.THIRD, Edge.LEFT));
		}
		galleryLifecycle.setAnchors(galleryAnchor);
		cameraLifecycle.setAnchors(cameraAnchor);
		screenContainer.setVertexGraph(group);
		screenContainer.dragState = NestedScrollLifecycleContainer.DragMode.NONE;
	}

	/**
	 * imagePath is set when the selection is created; rect stays null unless the caller sets it,
	 * as the camera page does with the circle's bounds in bitmap pixels.
	 */
	public static final class AvatarSelection {
		public Rect rect;
		public String imagePath;

		public AvatarSelection(String imagePath) {
			this.imagePath = imagePath;
		}
	}

	public interface AvatarSelectListener {

		void onAvatarSelected(AvatarSelection selection);
	}

	public static final class ChoiceMode {
		public static final int MODE_REGISTRATION = 1;
		public static final int MODE_PROFILE = 2;
		public static final int MODE_LIVECHAT = 3;

		/**
		 * Returns a copy, so callers cannot change the shared MODES array.
		 */
		public static int[] copyModes() {
			return MODES.clone();
		}

		private static final int[] MODES;

		static {
			// Holds the three mode values in order 1, 2, 3, the same as the constants above.
			int[] modes = new int[3];
			modes[0] = 1;
			modes[1] = 2;
			modes[2] = 3;
			MODES = modes;
		}

		protected ChoiceMode() {
			super();
		}

	}
}
