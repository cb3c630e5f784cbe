/*
 * Keeps the camera's mask engine and the mask archives on disk in step with a list served over
 * HTTP. fetchAnswer requests the list with If-None-Match, parseAnswer stores the JSON and etag in
 * MasksStorage, and setAnswer publishes it. installMasks then brings the engine archive and each
 * mask archive up to date with resumable Range downloads, checks their CRC-32, unpacks each into a
 * content directory marked by an etag file, and updates installedMasks. Network and CRC failures
 * are RetryExceptions, which syncMasks turns into another attempt 15 seconds later, while disk
 * failures are reported. Listeners hear about list, engine and installed-set changes, and the
 * camera is given the selected mask's mask.json path.
 */
package ru.pelraro.woof.controller.masks;

import android.content.Context;
import android.location.Location;

import com.google.common.base.Objects;
import com.google.gson.Gson;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FilenameFilter;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.HttpURLConnection;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;
import java.util.zip.ZipException;

import okhttp3.Call;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import okio.BufferedSource;

import ru.pelraro.debug.AppSettings;
import ru.pelraro.event.listener.Broadcaster;
import ru.pelraro.event.listener.ListenerList;
import ru.pelraro.event.listener.Subscription;
import ru.pelraro.util.ErrorReporter;
import ru.pelraro.voip2.Voip2;
import ru.pelraro.woof.camera.CameraController;
import ru.pelraro.woof.controller.network.HttpClientProvider;
import ru.pelraro.woof.controller.network.NetworkTaskManager;
import ru.pelraro.woof.editor.LocationFinder;
import ru.pelraro.woof.util.IoUtils;
import ru.pelraro.woof.util.ThrottledRunner;
import ru.pelraro.woof.util.Logger;
import ru.pelraro.woof.util.ViewUtils;

public class MaskController {
    /**
     * Subscribed through addListener; the notify methods reach every subscriber through
     * getProxy().
     */
    private final Broadcaster<MaskChangeListener> listeners = new ListenerList<>(MaskChangeListener.class);
    private final Broadcaster<MaskSetListener> maskSetListeners = new ListenerList<>(MaskSetListener.class);

    private final Crc32Calculator crc32Calculator = new Crc32Calculator();

    private final Gson gson = new Gson();
    /**
     * Cached mask engine version, where 0 means not read yet, so getVersion asks the camera again.
     */
    private int version = 0;
    /**
     * Methods copy this into a local once, so a concurrent setAnswer can't change the list partway
     * through a method.
     */
    private volatile MasksAnswer answer;

    public volatile boolean engineReady;
    /**
     * Only ever replaced as a whole through setInstalledMasks; isInstalled also requires
     * engineReady.
     */
    public volatile Set<Mask> installedMasks = Collections.emptySet();
    /**
     * Set by a 304 reply; while it is true, fetchAnswer returns without any request.
     */
    private volatile boolean notModified = false;

    Context context;

    HttpClientProvider api;

    NetworkTaskManager scheduler;

    CameraController camera;

    LocationFinder locationProvider;

    /**
     * Outcomes of checkRange that decide the next step of the download loop in installArchive.
     */
    static final class RangeResult {
        public static final int PARTIAL = 1;
        public static final int UP_TO_DATE = 2;
        public static final int RESTART = 3;

        private static final int[] codes = {
                PARTIAL,
                UP_TO_DATE,
                RESTART
        };

        public static int[] getCodes() {
            // Returns a copy, so callers can't alter the shared array.
            return codes.clone();
        }
    }

    /**
     * Persistent store for the list JSON, its etag, the preferences and the last preview URL.
     */
    public MasksStorage state;

    private volatile Mask selectedMask;

    /**
     * A repeat of the current selection does nothing, and Mask equality is by name. The field is
     * set before syncMasks runs, so installFresh and applyUpdate already see the new selection and
     * leave its files alone. syncMasks runs on the calling thread before the camera update is
     * requested.
     */
    public void setSelectedMask(Mask selectedMask) {
        if (!Objects.equal(selectedMask, this.selectedMask)) {
            this.selectedMask = selectedMask;
            syncMasks();
            updateTask.execute();
        }
    }

    /**
     * Falls back to the first listed mask, or to null when no list is loaded or it is empty.
     */
    public Mask getSelectedOrFirst() {
        if (selectedMask != null) {
            return selectedMask;
        }
        List<Mask> masks = getMasks();
        return masks.isEmpty() ? null : masks.get(0);
    }

    // Applies an archive that has been downloaded and verified
    interface InstallAction {
        boolean install(ArchiveInfo model, File dir) throws DiskIOException;
    }

    /**
     * Used for the engine model; it ignores the model and unpacks only while no mask is selected.
     */
    private final InstallAction fullInstallAction = new InstallAction() {
        @Override
        public final boolean install(ArchiveInfo archive, File dir) throws DiskIOException {
            return installFresh(dir);
        }
    };
    /**
     * Used for each mask; it unpacks unless that mask is the selected one.
     */
    private final InstallAction updateInstallAction = new InstallAction() {
        @Override
        public final boolean install(ArchiveInfo archive, File dir) throws DiskIOException {
            return applyUpdate(archive, dir);
        }
    };

    /**
     * Reads selectedMask when it runs, not when it is scheduled, so the camera gets the selection
     * current at that moment.
     */
    private final ThrottledRunner updateTask = new ThrottledRunner(new Runnable() {
        @Override
        public final void run() {
            publishMask(selectedMask);
        }
    });

    public Mask getSelectedMask() {
        return selectedMask;
    }

    public final boolean isInstalled(Mask mask) {
        // False for every mask until the engine has been initialised, even when its files are
        // already on disk.
        return engineReady && installedMasks.contains(mask);
    }

    public final List<Mask> getMasks() {
        MasksAnswer answer = this.answer;
        return answer == null ? Collections.<Mask>emptyList() : answer.masks;
    }

    public final String getImageUrl(Mask mask) {
        MasksAnswer answer = this.answer;
        // Image paths are relative to the answer's base_url; this returns an empty string while no
        // list is loaded.
        return answer == null ? "" : (answer.base_url + mask.image);
    }

    /* package */ void publishMask(Mask mask) {
        // A null mask unloads the current mask from the camera.
        if (mask == null) {
            camera.loadMask(null);
        } else {
            String path = getMaskDir(mask) + "/content/" + "mask.json";
            camera.loadMask(path);
        }
    }

    public void refresh() {
        // Loading the stored answer first makes the list available before the network replies; a
        // 304 then keeps it.
        setAnswer(state.getMasksAnswer());
        fetchAnswerSafely();
        // Rebuilds the installed set from the etag files on disk, without downloading anything.
        updateInstalledMasks();
    }

    public void syncMasks() {
        // A failed fetch only schedules a retry, and the install still runs on whatever answer is
        // loaded.
        fetchAnswerSafely();
        try {
            installMasks();
        } catch (DiskIOException e) {
            // Disk errors are reported and not retried; RetryException covers network and CRC
            // failures.
            ErrorReporter.report(e);
        } catch (RetryException e) {
            scheduleRetry();
        }
    }

    public void clearCache() {
        // Removes stored preferences and every downloaded archive and unpacked directory.
        state.preferences.clear();
        IoUtils.deleteRecursively(getResourcesDir());
    }

    /* The names the injected subclass routes to their threads. */

    public void requestUpdate() {
        refresh();
    }

    public void downloadMasks() {
        syncMasks();
    }

    /**
     * Unlike downloadMasks, this leaves a NetworkException to the caller instead of scheduling a
     * retry.
     */
    public void fetchList() throws NetworkException {
        fetchAnswer();
    }

    public void parseMasks() throws DiskIOException, NetworkException, UnpackException {
        // Calls the install directly, so the caller has to handle every failure type.
        installMasks();
    }

    public void prepareMasks() {
        markEngineReady();
    }

    public void applyAnswer(MasksAnswer answer) {
        setAnswer(answer);
    }

    public void useMask(Mask mask) {
        setSelectedMask(mask);
    }

    public void setCurrentMask(Mask mask) {
        setSelectedMask(mask);
    }

    public Mask getCurrentMask() {
        return getSelectedMask();
    }

    public List<Mask> getMaskList() {
        return getMasks();
    }

    public boolean isAvailable(Mask mask) {
        return isInstalled(mask);
    }

    public String getMaskUrl(Mask mask) {
        return getImageUrl(mask);
    }

    public Mask getDefaultMask() {
        return getSelectedOrFirst();
    }

    public void saveToFile(String source, File file) throws IOException {
        ViewUtils.writeFile(file, source);
    }

    public void logError(String error, String details) {
        Logger.logCamera("{}: {}", error, details);
    }

    public Subscription addListener(MaskChangeListener listener) {
        return listeners.subscribe(listener);
    }

    /* package */ void notifyMasksUpdated() {
        listeners.getProxy().onMasksUpdated();
    }

    public void notifyMaskUnpacked() {
        listeners.getProxy().onMaskUnpacked();
    }

    /* package */ void notifyMasksChanged() {
        listeners.getProxy().onMasksChanged();
    }

    /* package */ void notifyMaskUrlChanged(String url, String etag) {
        maskSetListeners.getProxy();
    }

    private int getVersion() {
        // A failure or a 0 result leaves version at 0, so the next call asks the camera again. The
        // value goes into the list URL and into stored preferences.
        if (version == 0) {
            try {
                version = camera.getMaskEngineVersion();
            } catch (Exception ignore) {
            }
        }
        return version;
    }

    /* package */ void setAnswer(MasksAnswer answer) {
        // Keeps only masks whose name resolves to a direct child of the resources directory, so
        // getMaskDir can't point outside it or into nested folders; for example "a" stays, while
        // "a/b" and "../x" are dropped. The answer's own list is replaced with the filtered copy.
        if (answer != null && answer.masks != null) {
            List<Mask> masks = new ArrayList<>(answer.masks.size());
            for (Mask mask : answer.masks) {
                if (isDirectChildOfResourcesDir(mask.name)) {
                    masks.add(mask);
                }
            }
            answer.masks = masks;
        }
        this.answer = answer;
        // A null answer is stored but not announced to listeners.
        if(answer!=null){
        notifyMasksUpdated();}
    }

    private void fetchAnswerSafely() {
        try {
            fetchAnswer();
        } catch (RetryException e) {
            scheduleRetry();
        }
    }

    /* package */ void updateInstalledMasks() {
        // A mask counts as installed when its content/etag file reads as non-empty, and masks
        // whose etag can't be read are skipped. subDir creates the mask directories as a side
        // effect.
        Set<Mask> res = new HashSet<>();
        for (Mask mask : getMasks()) {
            String resultDirEtag;
            try {
                File dir = subDir(getMaskDir(mask), "content");
                resultDirEtag = readEtag(dir);
            } catch (IOException ignored) {
                continue;
            }
            if (!resultDirEtag.isEmpty()) {
                res.add(mask);
            }
        }
        setInstalledMasks(res);
    }

    public final void setInstalledMasks(Set<Mask> installedMasks) {
        // Callers hand over a set they no longer modify; listeners are told through onMasksChanged
        // every time.
        this.installedMasks = installedMasks;
        notifyMasksChanged();
    }

    /* package */ void fetchAnswer() throws NetworkException {
        // After a 304 this flag stays set until clearNotModified runs, so repeated syncs don't
        // reach the server.
        if (notModified) {
            return;
        }
        String url = getUrl();
        Request.Builder builder = new Request.Builder().url(url).method("GET", null);
        String etag = state.getEtag();
        // Conditional request: when the server still has this etag it answers 304, and
        // handleResponse keeps the stored list.
        if (etag != null) {
            builder.header("If-None-Match", etag);
        }
        try {
            Request request = builder.build();
            Call call = api.client.newCall(request);
            Response response = call.execute();
            handleResponse(response);
        } catch (IOException e) {
            // Wrapped as NetworkException, which is a RetryException, so callers schedule a retry.
            throw new NetworkException(e);
        }
    }

    /* package */ void installMasks() throws DiskIOException, NetworkException, UnpackException {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            return;
        }
        // The engine comes first. When its install fails, or installFresh declines because a mask
        // is selected, the masks are not touched.
        if (!installArchive(answer.model, getEngineDir(), fullInstallAction)) {
            return;
        }
        // Needed when the engine was already unpacked at this etag, because installArchive then
        // returns true without calling the install action.
        markEngineReady();
        List<Mask> newMasks = answer.masks;
        File baseDir = getResourcesDir();
        // Deletes directories of masks that are no longer listed, keeping the engine directory.
        if (baseDir.exists()) {
            final Set<String> nameset = new HashSet<>();
            for (Mask mask : newMasks) {
                nameset.add(mask.name);
            }
            nameset.add(getEngineDir().getName());
            FilenameFilter filter = new FilenameFilter() {
                @Override
                public final boolean accept(File dir, String filename) {
                    // Deletes every entry in this directory whose name is not in the current list
                    // and is not the engine dir.
                    return !nameset.contains(filename);
                }
            };
            File[] files = baseDir.listFiles(filter);
            for (File file : files) {
                IoUtils.deleteRecursively(file);
            }
        }

        // Masks that left the list are removed from the published set before any download starts.
        Set<Mask> addedMasks = new HashSet<>(installedMasks);
        if (addedMasks.retainAll(answer.masks)) {
            setInstalledMasks(addedMasks);
        }

        // Each newly installed mask is published at once, and the set is copied afterwards so
        // later additions don't change the set just handed out. A mask whose install returns false
        // stays out of the set this round.
        for (Mask mask : answer.masks) {
            boolean installed = installArchive(mask, getMaskDir(mask), updateInstallAction);
            if (installed && addedMasks.add(mask)) {
                setInstalledMasks(addedMasks);
                addedMasks = new HashSet<>(addedMasks);
            }
        }
    }

    void markEngineReady() {
        // Only the first call initialises the camera engine from engine/content; installFresh
        // clears engineReady so it can run again.
        if (!engineReady) {
            File dir = subDir(getEngineDir(), "content");
            camera.initMaskEngine(dir.getPath());
            engineReady = true;
            notifyMaskUnpacked();
            notifyMasksChanged();
        }
    }

    /**
     * Brings baseDir to the model's etag. It returns true at once when content/etag already
     * matches; otherwise it resumes or restarts archive.zip, verifies the CRC and returns the
     * install action's result. archive.zip.etag records which version a partial archive belongs
     * to.
     */
    private boolean installArchive(ArchiveInfo model, File baseDir, InstallAction action)
            throws DiskIOException, NetworkException, UnpackException {
        if (model == null) {
            ErrorReporter.report(new IllegalStateException("Model is null"));
            return false;
        }
        // Present while bytes are being written, so its survival means an earlier write may have
        // been cut short.
        File dirtyMarkerFile = getDirtyMarkerFile(baseDir);

        final String resultEtag = model.getEtag();
        try {
            String dirEtag = readEtag(subDir(baseDir, "content"));
            if (dirEtag.equals(resultEtag)) {
                return true;
            }
            File archive = getArchiveFile(baseDir);
            if (archive.exists()) {
                String loadingEtag = readArchiveEtag(baseDir);
                // A partial archive of a different version can't be resumed, so it is deleted and
                // the new etag is recorded.
                if (!loadingEtag.equals(resultEtag)) {
                    if (!archive.delete()) {
                        throw new IOException("Can't delete file");
                    }
                    writeArchiveEtag(baseDir, resultEtag);
                }
            } else {
                writeArchiveEtag(baseDir, resultEtag);
            }
            if (!archive.exists()) {
                if (!archive.createNewFile()) {
                    throw new IOException("Can't create file");
                }
            }
            // Trims the tail that an interrupted write may have left incomplete, so those bytes
            // are downloaded again. For length 20000: 20000 minus 3616 is 16384, and minus 12288
            // that gives 4096. Any length under 16384 becomes 0.
            if (dirtyMarkerFile.exists()) {
                RandomAccessFile randomAccessFile = new RandomAccessFile(archive, "rw");
                try {
                    long position = randomAccessFile.length();
                    position -= (position % 4096); // FIXME Magic constant
                    position -= 12288; // FIXME Another magic constant
                    position = Math.max(0, position);
                    randomAccessFile.setLength(position);
                    // The shorter length reaches disk before the marker is deleted.
                    randomAccessFile.getFD().sync();
                } finally {
                    IoUtils.closeQuietly(randomAccessFile);
                }

                if (!dirtyMarkerFile.delete()) {
                    throw new IOException("Can't delete dirty marker");
                }
            }
        } catch (IOException e) {
            throw new DiskIOException(e);
        }

        File archiveFile = getArchiveFile(baseDir);
        // Resumes from whatever is on disk after trimming, using an appending stream.
        long position = archiveFile.length();
        FileOutputStream outputStream;
        try {
            outputStream = new FileOutputStream(archiveFile, true);
        } catch (IOException e) {
            throw new DiskIOException(e);
        }

        ResponseBody body = null;
        try {
            while (true) {
                // Asks for every byte from position to the end of the file.
                Request get = createRequest(model, position);
                Call call = api.client.newCall(get);
                Response response = call.execute();
                ResponseBody responseBody = response.body();
                body = responseBody;
                int result = checkRange(response, position);
                switch (result) {
                    // A 416 whose total equals position means the file is already complete.
                    case RangeResult.UP_TO_DATE:
                        break;
                    case RangeResult.PARTIAL:
                        writeBody(dirtyMarkerFile, outputStream, responseBody);
                        break;
                    // The server refused the range and the total didn't match, so the download
                    // starts again from byte 0 with a truncating stream.
                    case RangeResult.RESTART:
                        outputStream.close();
                        if (!archiveFile.delete()) {
                            throw new IOException("Can't delete archive");
                        }
                        outputStream = new FileOutputStream(archiveFile);
                        position = 0;
                        continue;
                    default:
                        break;
                }
                break;
            }
            // The marker is removed only after the whole body has been written; a failed delete is
            // an error only if the file is still there.
            File dirtyFile = getDirtyMarkerFile(baseDir);
            if (!dirtyFile.delete() && dirtyFile.exists()) {
                throw new DiskIOException(new IOException("Can't delete dirty marker"));
            }
            // On a CRC mismatch the archive is deleted and UnpackException is thrown, so the next
            // attempt downloads from scratch.
            verifyCrc(model.getCrc32(), archiveFile);
            return action.install(model, baseDir);
        } catch (DiskIOException e) {
            throw e;
        } catch (UnpackException e) {
            throw e;
        } catch (IOException e) {
            // Any other IOException, such as a bad status or Content-Range, counts as a network
            // error and leads to a retry.
            throw new NetworkException(e);
        } finally {
            // Closed on every exit, including thrown errors.
            IoUtils.closeQuietly(body);
            IoUtils.closeQuietly(outputStream);
        }
    }

    private static void writeBody(File dirtyMarkerFile, FileOutputStream outputStream, ResponseBody body)
            throws IOException {
        BufferedSource source = body.source();
        while (source.request(4096)) {
            writeChunk(source, outputStream, dirtyMarkerFile);
            dirtyMarkerFile = null;
        }
        if (!source.exhausted()) {
            writeChunk(source, outputStream, dirtyMarkerFile);
        }
    }

    private static int checkRange(Response response, long expectedStart) throws IOException {
        if (!response.isSuccessful()) {
            // Any failure other than 416 Range Not Satisfiable aborts the download.
            if (response.code() != 416) {
                throw new IOException("Server is down? Response: " + response);
            }
            String rangeHeader = response.header("Content-Range");
            if (rangeHeader != null) {
                // The total after "/" is compared with the bytes already on disk; a missing or
                // slash-less header falls through to RESTART.
                int slashIndex = rangeHeader.indexOf('/');
                if (slashIndex != -1) {
                    long length;
                    try {
                        length = Long.parseLong(rangeHeader.substring(slashIndex + 1));
                    } catch (NumberFormatException e) {
                        throw new IOException("Wrong Content-Range header: " + rangeHeader);
                    }
                    if (length == expectedStart) {
                        return RangeResult.UP_TO_DATE;
                    }
                }
            }
            return RangeResult.RESTART;
        }
        String rangeHeader = response.header("Content-Range");
        // A success without Content-Range, such as a plain 200 carrying the whole file, is
        // rejected instead of being appended.
        if (rangeHeader == null) {
            throw new IOException("No Content-Range header");
        }
        // Content-Range: bytes 123-345/567
        final String bpsPrefix = "bytes ";
        if (!rangeHeader.startsWith(bpsPrefix)) {
            throw new IOException("Wrong Content-Range header: " + rangeHeader);
        }
        int dashIndex = rangeHeader.indexOf('-');
        if (dashIndex == -1) {
            throw new IOException("Wrong Content-Range header: " + rangeHeader);
        }
        long startPos;
        try {
            // The text between "bytes " and the first "-" is the start offset, which must equal
            // expectedStart, or the data would be appended at the wrong place.
            startPos = Long.parseLong(rangeHeader.substring(bpsPrefix.length(), dashIndex));
        } catch (NumberFormatException e) {
            throw new IOException("Wrong Content-Range header: " + rangeHeader);
        }
        if (startPos != expectedStart) {
            throw new IOException("Wrong Content-Range start: " + rangeHeader +
                    "; Should start with " + expectedStart);
        }
        return RangeResult.PARTIAL;
    }

    private static void writeChunk(BufferedSource source, FileOutputStream outputStream, File dirtyMarkerFile)
            throws DiskIOException {
        try {
            if (dirtyMarkerFile != null) {
                if (!dirtyMarkerFile.createNewFile() && !dirtyMarkerFile.exists()) {
                    throw new IOException("Can't create dirty marker");
                }
            }
            source.buffer().writeTo(outputStream);
            outputStream.getFD().sync();
        } catch (IOException e) {
            throw new DiskIOException(e);
        }
    }


    /**
     * Archive paths are relative to the current answer's base_url; throws when no answer is
     * loaded.
     */
    Request createRequest(ArchiveInfo model, long position) {
        MasksAnswer answer = this.answer;
        if (answer == null) {
            throw new IllegalStateException("Answer is null");
        }
        Request request = new Request.Builder()
                .url(answer.base_url + model.getArchive())
                .header("Range", "bytes=" + position + "-")
                .build();
        return request;
    }

    /* package */ void verifyCrc(String modelCrc32, File archive)
            throws IOException {
        final long expectedCrc32;
        try {
            // The CRC arrives as hex text, so for example "ff" parses to 255. Unparsable text
            // becomes a plain IOException, which installArchive rethrows as NetworkException.
            expectedCrc32 = Long.parseLong(modelCrc32, 16);
        } catch (NumberFormatException e) {
            throw new IOException(e);
        }
        final long actualCrc32 = crc32Calculator.calculate(archive);
        if (expectedCrc32 != actualCrc32) {
            ErrorReporter.report(new IllegalStateException(
                    "Crc32 should be " + expectedCrc32 + ", but " +
                            actualCrc32 + " was calculated"));
            archive.delete();
            throw new UnpackException(new IOException("Wrong crc32"));
        }
    }

    /**
     * Replaces the engine only while no mask is selected: it releases the camera engine, unpacks,
     * then reinitialises through markEngineReady. With a mask selected it returns false. Any
     * IOException from unpacking, UnpackException included, is rethrown as DiskIOException, so
     * syncMasks reports it and does not schedule a retry.
     */
    final boolean installFresh(File dir) throws DiskIOException {
        boolean changed = false;
        if (selectedMask == null) {
            camera.releaseMaskEngine();
            engineReady = false;
            try {
                unpackArchive(dir);
                markEngineReady();
                changed = true;
            } catch (IOException e) {
                throw new DiskIOException(e);
            }
        }
        return changed;
    }

    /**
     * Skips the mask that is currently selected (equality by name) and returns false for it. As in
     * installFresh, unpack failures are rethrown as DiskIOException.
     */
    final boolean applyUpdate(ArchiveInfo model, File dir) throws DiskIOException {
        boolean changed = false;
        if (!model.equals(selectedMask)) {
            try {
                unpackArchive(dir);
                changed = true;
            } catch (IOException e) {
                throw new DiskIOException(e);
            }
        }
        return changed;
    }

    private static void unpackArchive(File baseDir) throws IOException {
        File unpackedDir = subDir(baseDir, "content");
        // Old content is deleted first; with no archive etag or no archive file, the content
        // directory is left empty.
        IoUtils.deleteRecursively(unpackedDir);

        String resultEtag = readArchiveEtag(baseDir);
        if (!resultEtag.isEmpty()) {
            File archive = getArchiveFile(baseDir);
            if (archive.exists()) {
                try {
                    IoUtils.unzip(archive, unpackedDir);

                    // The etag file is written only after the unzip succeeds, so an interrupted
                    // unzip leaves the mask counted as not installed and it is fetched again.
                    File f = new File(unpackedDir, "etag");
                    if (f.exists() && !f.delete()) throw new IOException("Can't delete file");
                    ViewUtils.writeFile(f, resultEtag);
                } catch (ZipException e) {
                    ErrorReporter.report(e);
                    throw new UnpackException(e);
                }

                // Once unpacked, the archive and its etag record are no longer needed.
                writeArchiveEtag(baseDir, "");
                if (!archive.delete()) {
                    throw new IOException("Can't delete archive");
                }
            }
        }
    }

    private void scheduleRetry() {
        // Reruns the whole sync after 15 seconds, passing MaskController.class to startTask.
        scheduler.startTask(MaskController.class,
                new Runnable() {
                    @Override
                    public void run() {
                        syncMasks();
                    }
                },
                TimeUnit.SECONDS.toMillis(15)); // FIXME Magic constant
    }

    private File getResourcesDir() {
        // Everything lives under masks_resources in the no-backup directory.
        return subDir(IoUtils.getNoBackupDir(context), "masks_resources");
    }

    private File getEngineDir() {
        return subDir(getResourcesDir(), "engine");
    }

    private File getMaskDir(Mask mask) {
        return subDir(getResourcesDir(), mask.name);
    }

    private boolean isDirectChildOfResourcesDir(String name) {
        // Canonical paths resolve ".." and symlinks before the parent is compared; null names and
        // I/O errors count as not allowed.
        if (name == null) {
            return false;
        }
        try {
            File base = getResourcesDir().getCanonicalFile();
            File dir = new File(base, name).getCanonicalFile();
            return base.equals(dir.getParentFile());
        } catch (IOException e) {
            return false;
        }
    }

    private static File getArchiveFile(File baseDir) {
        return new File(baseDir, "archive.zip");
    }

    private static File getDirtyMarkerFile(File baseDir) {
        return new File(baseDir, "dirty.marker");
    }

    private static File subDir(File base, String name) {
        // Creates the directory and ignores failure, so every path helper here also creates
        // folders as a side effect.
        File dir = new File(base, name);
        //noinspection ResultOfMethodCallIgnored
        dir.mkdirs();
        return dir;
    }

    private static String readEtag(File unpackedDir) throws IOException {
        File etagFile = new File(unpackedDir, "etag");
        // A missing etag file reads as empty, which callers treat as not installed.
        return !etagFile.exists() ? "" : ViewUtils.readFile(etagFile);
    }

    private static String readArchiveEtag(File baseDir) throws IOException {
        File archiveEtagFile = new File(baseDir, "archive.zip.etag");
        return !archiveEtagFile.exists() ? "" : ViewUtils.readFile(archiveEtagFile);
    }

    private static void writeArchiveEtag(File baseDir, String etag) throws IOException {
        File archiveEtagFile = new File(baseDir, "archive.zip.etag");
        // An empty etag only deletes the file, which readArchiveEtag then reports as empty.
        if (archiveEtagFile.exists()) {
            if (!archiveEtagFile.delete()) throw new IOException("Can't delete file");
        }
        if (!etag.isEmpty()) {
            ViewUtils.writeFile(archiveEtagFile, etag);
        }
    }

    /* package */ void handleResponse(Response response) throws IOException {
        ResponseBody body = response.body();
        try {
            // Any status other than 200 and 304 is ignored, leaving the current list in place.
            if (response.code() != HttpURLConnection.HTTP_OK) {
                if (response.code() == HttpURLConnection.HTTP_NOT_MODIFIED) {
                    notModified = true;
                    // 304 answers the stored etag: the stored list is current, and a new process
                    // has none loaded yet.
                    if (answer == null) {
                        setAnswer(state.getMasksAnswer());
                    }
                }
                return;
            }
            // Once stored, this Etag is sent as If-None-Match on the next fetch.
            final String etag = response.header("Etag");

            String data;
            data = body.string();
            parseAnswer(etag, data);
        } finally {
            ViewUtils.closeQuietly(body);
        }
    }

    /* package */ void parseAnswer(String etag, String data) {
        MasksAnswer answer = gson.fromJson(data, MasksAnswer.class);
        List<Mask> nM = new ArrayList<>(answer.masks);
        // With no stored list, the first mask, if any, becomes the preview.
        if (state.getMasksAnswer() == null && !nM.isEmpty()) {
            String uurl = answer.base_url + nM.get(0).image;
            state.setLastMaskPreview(uurl);
            notifyMaskUrlChanged(uurl, state.getEtag());
        } else if (state.getMasksAnswer() != null) {
            // Mask equality is by name, so this leaves only masks absent from the stored list, and
            // the first of them becomes the preview.
            nM.removeAll(state.getMasksAnswer().masks);
            if (!nM.isEmpty()) {
                String uurl = answer.base_url + nM.get(0).image;
                state.setLastMaskPreview(uurl);
                notifyMaskUrlChanged(uurl, state.getEtag());
            }
        }
        // Runs after the comparison above has read the previous stored list.
        state.preferences.edit()
                .lastUpdatedKey().put(System.currentTimeMillis())
                .masksJsonKey().put(data)
                .engineVersionKey().put(getVersion())
                .etagKey().put(etag)
                .apply();
        setAnswer(answer);
        notModified = true;
        clearNotModified();
    }

    /* package */ void clearNotModified() {
        notModified = false;
    }

    /* package */ String getUrl() {
        // masksEnabled selects the test list path.
        boolean test = AppSettings.getInstance().masksEnabled;
        Location location = locationProvider.findLastKnownLocation();
        String url = test ? "https://masks.example/masks/list/apptest" : "https://masks.example/masks/list/app";
        // The engine version ends the path, and each query parameter except size is followed by
        // "&". For example, version 3, no location, language en and country US give
        // .../app3?lang=en_US&size=<density bucket>.
        url += getVersion();
        url += "?";

        if (location != null) {
            url += "lat=" + location.getLatitude()
                    + "&long=" + location.getLongitude()
                    + "&";
        }

        String lang = Locale.getDefault().getLanguage();
        String country = ViewUtils.getCountryCode();
        String locale = lang + "_" + country;
        url += "lang=" + locale
                + "&";

        url += "size=" + ViewUtils.getDensityBucket(context);
        return url;
    }

    public interface MaskSetListener {

    }

    /**
     * onMasksUpdated follows a newly set list, onMaskUnpacked follows engine initialisation, and
     * onMasksChanged follows changes to installedMasks or engine readiness.
     */
    public interface MaskChangeListener {
        void onMasksUpdated();

        void onMaskUnpacked();

        void onMasksChanged();
    }

    /**
     * syncMasks schedules another attempt for RetryException and its subtypes, NetworkException
     * and UnpackException. DiskIOException extends IOException directly, so it is reported
     * instead.
     */
    static class RetryException extends IOException {
        public RetryException(final Throwable throwable) {
            super(throwable);
        }
    }

    static class NetworkException extends RetryException {
        public NetworkException(final Throwable throwable) {
            super(throwable);
        }
    }

    /* package */
    static class DiskIOException extends IOException {
        public DiskIOException(final Throwable throwable) {
            super(throwable);
        }
    }

    static class UnpackException extends RetryException {
        public UnpackException(final Throwable throwable) {
            super(throwable);
        }
    }
}
