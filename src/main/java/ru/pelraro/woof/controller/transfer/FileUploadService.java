/*
 * Single FileUploader for the process. getInstance_ fills its package-visible fields from string
 * resources and other singletons. saveUploadInfo hands the record deletion to a "DAO" task unless
 * the check lets it run directly.
 */
package ru.pelraro.woof.controller.transfer;

import android.content.Context;
import android.content.res.Resources;

import org.androidannotations.api.view.OnViewChangedNotifier;

import java.util.concurrent.Callable;

import life.o.R;

import ru.pelraro.woof.controller.client.AppClientInfo;
import ru.pelraro.woof.controller.network.MaskStatsTracker;
import ru.pelraro.woof.controller.profile.SingletonProfileRequestSigner;
import ru.pelraro.woof.controller.profile.SingletonProfileStore;
import ru.pelraro.woof.controller.storage.SynchronizedDaoManager;
import ru.pelraro.woof.dao.MediaUploadInfo;
import ru.pelraro.woof.media2.MediaCache;

public final class FileUploadService extends FileUploader {

    private static FileUploadService instance;
    boolean waitingForAfterInject_ = true;
    private Context context_;

    private FileUploadService(Context context_) {
        org.androidannotations.api.a_2.Az();
        this.context_ = context_;
    }

    public static FileUploadService getInstance_(Context context) {
        FileUploadService result;
        if (instance != null) {
            result = instance;
        } else {
            // The notifier stays null while the fields are wired, and it is restored on both the
            // early return and the normal path.
            OnViewChangedNotifier previousNotifier = OnViewChangedNotifier.replaceNotifier(null);
            synchronized (FileUploadService.class) {
                if (instance != null) {
                    OnViewChangedNotifier.replaceNotifier(previousNotifier);
                    return instance;
                }
                // Built from the application context, so the singleton does not hold on to the
                // caller's Activity or Service.
                FileUploadService bean = new FileUploadService(context.getApplicationContext());
                instance = bean;
                Resources resources = bean.context_.getResources();
                bean.uploadInitUrl = resources.getString(R.string.upload_init_url);
                // The same file_client_name resource that FileDownloadController reads into
                // sessionId; FileUploadConfig returns it as the save path.
                bean.clientName = resources.getString(R.string.file_client_name);
                bean.mediaStorage = MediaCache.getInstance_(bean.context_);
                bean.userSession = AppClientInfo.getInstance(bean.context_);
                bean.uploadParams = SingletonProfileRequestSigner.getInstance(bean.context_);
                bean.uploadInfoSource = SynchronizedDaoManager.getInstance(bean.context_);
                bean.profileProvider = SingletonProfileStore.createInstance(bean.context_);
                // FileUploadConfig.getHttpClient later reads the client field of this provider.
                bean.httpClientProvider = MaskStatsTracker.createWithoutAfterInject(bean.context_);
                bean.context = bean.context_;
            }
            OnViewChangedNotifier.replaceNotifier(previousNotifier);
            result = instance;
        }
        return result;
    }

    @Override
    public final void saveUploadInfo(MediaUploadInfo uploadInfo) {
        // When the "DAO" check passes, the superclass deletion runs on this thread; otherwise it
        // is wrapped in a Callable that returns null.
        if (org.androidannotations.api.a_2.ai("", "DAO")) {

            super.saveUploadInfo(uploadInfo);

        } else {
            // runs serially on the "DAO" queue
            org.androidannotations.api.a_2.a(new org.androidannotations.api.a_2.b_2(new Callable() {
                @Override
                public final Object call() {
                    FileUploadService.super.saveUploadInfo(uploadInfo);
                    return null;
                }
            }, "", 0, "", "DAO", true));
        }
    }
}
