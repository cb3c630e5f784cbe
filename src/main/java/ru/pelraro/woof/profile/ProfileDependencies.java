/*
 * Holds a SnapWidget provider and an ItemAdapter as package-visible fields for a subclass to
 * assign.
 */
package ru.pelraro.woof.profile;

import ru.pelraro.woof.adapter.ItemAdapter;
import ru.pelraro.woof.screen.snap.SnapWidget;

public class ProfileDependencies {

	SnapWidget snapProvider;

	ItemAdapter adapter;

}
