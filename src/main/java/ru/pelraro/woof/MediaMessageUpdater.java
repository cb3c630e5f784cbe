package ru.pelraro.woof;

/**
 * The loaders' session dependency (LoaderDependencies.session); the loaders keep it but call
 * nothing on it.
 */
public interface MediaMessageUpdater {
}
