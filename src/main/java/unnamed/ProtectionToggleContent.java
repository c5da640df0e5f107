/*
 * Compose content lambda that draws the protection status card: a padded box with a brush
 * background holds a horizontally centred column. The column shows an animated circular icon, a
 * status title, a subtitle, an optional download progress bar and a full-width toggle button. All
 * inputs come from the constructor, and the three colours are read from ObservedState at
 * composition time. Each layout node is opened with startReusableNode and closed with
 * endGroup(true). Each conditional branch is wrapped in its own replace group, so the slot
 * structure stays aligned whichever branch runs.
 */
package unnamed;

import androidx.compose.foundation.Backgrounds;
import androidx.compose.foundation.layout.Paddings;
import androidx.compose.foundation.layout.Sizes;

import com.deatrg.dnsfilter.R;

import java.util.Objects;

public final class ProtectionToggleContent implements SuspendFunction3 {

    public final BrushValue backgroundBrush;
    public final boolean isActive;
    /**
     * Pair of (done, total) download counts as Numbers; it may be null.
     */
    public final ValuePair downloadProgress;
    /**
     * Number of blocklist entries loaded; 0 means no blocklist is available yet.
     */
    public final int blocklistCount;
    public final boolean isDownloading;
    public final boolean isBusy;
    /**
     * Wrapped into a ToggleClick together with the current active flag, and run by the button.
     */
    public final UnaryFunction onToggle;
    public final ObservedState contentColor;
    public final ObservedState iconBackgroundColor;
    public final ObservedState buttonColor;

    public ProtectionToggleContent(BrushValue backgroundBrush, boolean isActive, ValuePair downloadProgress, int blocklistCount, boolean isDownloading, boolean isBusy, UnaryFunction onToggle, ObservedState contentColor, ObservedState iconBackgroundColor, ObservedState buttonColor) {
        this.backgroundBrush = backgroundBrush;
        this.isActive = isActive;
        this.downloadProgress = downloadProgress;
        this.blocklistCount = blocklistCount;
        this.isDownloading = isDownloading;
        this.isBusy = isBusy;
        this.onToggle = onToggle;
        this.contentColor = contentColor;
        this.iconBackgroundColor = iconBackgroundColor;
        this.buttonColor = buttonColor;
    }

    @Override // unnamed.SuspendFunction3
    public final Object invoke(Object scope, Object composerArgument, Object changed) {
        ShapeSpec defaultShape = Shapes.RECTANGLE;
        Objects.requireNonNull((ContentScope) scope);
        UiComposer composer = (UiComposer) composerArgument;
        int changedFlags = (Integer) changed;
        // When the change flags match the skip pattern and the composer reports it may skip, the
        // whole body is skipped and nothing is emitted.
        if ((changedFlags & 17) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd();
            return UnitValue.INSTANCE;
        }
        FillElement fillWidth = Sizes.FILL_MAX_WIDTH;
        // Fills the width, paints the brush background, then insets the content by 20.
        UiModifier outerModifier = Paddings.padding(Backgrounds.background(fillWidth, this.backgroundBrush), 20.0f);
        LayoutPolicy outerPolicy = BoxLayouts.measurePolicy(StructuralEquality.TOP_START, false);
        int outerHash = composer.compoundKeyHash;
        LocalMap outerLocals = composer.currentLocalMap();
        UiModifier outerMaterialized = ComposeHelpers.materialize(composer, outerModifier);
        NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
        // Each node follows one order: start a reusable node, create it when inserting or reuse it
        // otherwise, then set the measure policy, the locals, the key hash and the modifier. The
        // same order repeats for the column, the icon box and the icon.
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        NodeSetter setPolicy = NodeSetters.SET_MEASURE_POLICY;
        ComposeHelpers.update(composer, setPolicy, outerPolicy);
        NodeSetter setLocals = NodeSetters.SET_LOCALS;
        ComposeHelpers.update(composer, setLocals, outerLocals);
        NodeSetter setKeyHash = NodeSetters.SET_KEY_HASH;
        // The key hash is written only when inserting or when the remembered hash differs from the
        // current one.
        if (composer.inserting || !EqualityUtils.areEqual(composer.rememberedValue(), Integer.valueOf(outerHash))) {
            KeyHashes.apply(outerHash, composer, outerHash, setKeyHash);
        }
        NodeSetter setModifier = NodeSetters.SET_MODIFIER;
        ComposeHelpers.update(composer, setModifier, outerMaterialized);
        HorizontalAlign centerHorizontally = StructuralEquality.CENTER_HORIZONTALLY;
        // The column stacks its children from the top and centres them horizontally.
        ColumnPolicy columnPolicy = ColumnLayouts.measurePolicy(LayoutSpecs.TOP_ARRANGEMENT, centerHorizontally, composer, 48);
        int columnHash = composer.compoundKeyHash;
        LocalMap columnLocals = composer.currentLocalMap();
        UiModifier columnMaterialized = ComposeHelpers.materialize(composer, fillWidth);
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        ComposeHelpers.update(composer, setPolicy, columnPolicy);
        ComposeHelpers.update(composer, setLocals, columnLocals);
        if (composer.inserting || !EqualityUtils.areEqual(composer.rememberedValue(), Integer.valueOf(columnHash))) {
            KeyHashes.apply(columnHash, composer, columnHash, setKeyHash);
        }
        ComposeHelpers.update(composer, setModifier, columnMaterialized);
        boolean active = this.isActive;
        // The active state scales the icon to 1.1, animated with a spring; the halo and the icon
        // both read the same animated value.
        float targetScale = active ? 1.1f : 1.0f;
        ObservedState iconScale = Animations.animateFloat(targetScale, LayoutSpecs.springSpec(6, null), "icon_scale", composer, 3120, 20);
        EmptyModifier baseModifier = EmptyModifier.INSTANCE;
        // A 72-unit centred box holds the halo and the icon on top of each other.
        UiModifier iconBoxModifier = Sizes.size(baseModifier, 72.0f);
        BoxAlign center = StructuralEquality.CENTER;
        LayoutPolicy iconBoxPolicy = BoxLayouts.measurePolicy(center, false);
        int iconBoxHash = composer.compoundKeyHash;
        LocalMap iconBoxLocals = composer.currentLocalMap();
        UiModifier iconBoxMaterialized = ComposeHelpers.materialize(composer, iconBoxModifier);
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        ComposeHelpers.update(composer, setPolicy, iconBoxPolicy);
        ComposeHelpers.update(composer, setLocals, iconBoxLocals);
        if (composer.inserting || !EqualityUtils.areEqual(composer.rememberedValue(), Integer.valueOf(iconBoxHash))) {
            KeyHashes.apply(iconBoxHash, composer, iconBoxHash, setKeyHash);
        }
        ComposeHelpers.update(composer, setModifier, iconBoxMaterialized);
        ObservedState contentColorState = this.contentColor;
        // When active, a halo fills the box: scaled, clipped to a circle and tinted with the
        // content colour at 20% alpha. When inactive, an empty replace group keeps the group
        // structure the same.
        if (active) {
            composer.startReplaceGroup(-1866667525);
            BoxLayouts.box(Backgrounds.background(UiModifier.clip(UiModifier.scale(Sizes.FILL_MAX_SIZE, ((Number) iconScale.getValue()).floatValue()), Shapes.CIRCLE), ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.2f), defaultShape), composer, 0);
        } else {
            composer.startReplaceGroup(-1875672746);
        }
        // Closes whichever replace group the branch above opened.
        composer.endGroup(false);
        // The icon sits on a 56-unit circle in iconBackgroundColor, scaled like the halo.
        UiModifier iconModifier = Backgrounds.background(UiModifier.clip(UiModifier.scale(Sizes.size(baseModifier, 56.0f), ((Number) iconScale.getValue()).floatValue()), Shapes.CIRCLE), ((ColorValue) this.iconBackgroundColor.getValue()).value, defaultShape);
        LayoutPolicy iconPolicy = BoxLayouts.measurePolicy(center, false);
        int iconHash = composer.compoundKeyHash;
        LocalMap iconLocals = composer.currentLocalMap();
        UiModifier iconMaterialized = ComposeHelpers.materialize(composer, iconModifier);
        composer.startReusableNode();
        if (composer.inserting) {
            composer.createNode(constructor);
        } else {
            composer.useNode();
        }
        ComposeHelpers.update(composer, setPolicy, iconPolicy);
        ComposeHelpers.update(composer, setLocals, iconLocals);
        if (composer.inserting || !EqualityUtils.areEqual(composer.rememberedValue(), Integer.valueOf(iconHash))) {
            KeyHashes.apply(iconHash, composer, iconHash, setKeyHash);
        }
        ComposeHelpers.update(composer, setModifier, iconMaterialized);
        // The 28-unit toggle icon uses the content colour at full alpha when active and 60% when
        // inactive.
        IconViews.icon(ComposeHelpers.toggleIcon(), null, Sizes.size(baseModifier, 28.0f), ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, !active ? 0.6f : 1.0f), composer, 432, 0);
        // Closes the icon node, then the icon box node.
        composer.endGroup(true);
        composer.endGroup(true);
        BoxLayouts.spacer(composer, Sizes.height(baseModifier, 12.0f));
        ValuePair progress = this.downloadProgress;
        String progressString = "";
        // The progress suffix appears only when total is above 0. For example, 3 of 10 gives "
        // (3/10)", while a null pair or a total of 0 gives an empty suffix.
        if (progress != null) {
            int done = ((Number) progress.first).intValue();
            int total = ((Number) progress.second).intValue();
            if (total > 0) {
                progressString = " (" + done + "/" + total + ")";
            }
        }
        int count = this.blocklistCount;
        boolean downloading = this.isDownloading;
        // Set to 1 only when there is no blocklist and no download is running.
        int noBlocklist = (count == 0 && !downloading) ? 1 : 0;
        boolean busy = this.isBusy;
        String title;
        // Title branches are tried in order. Busy, downloading and no blocklist shows the
        // downloading text with progress; busy and active shows stopping; busy and inactive shows
        // starting; otherwise the active or inactive status. For example, busy, downloading, count
        // 5 and inactive reaches the starting text.
        if (busy && downloading && count == 0) {
            composer.startReplaceGroup(15840821);
            title = ResourceAccess.resources(composer).getString(R.string.status_downloading_blocklist, progressString);
            composer.endGroup(false);
        } else if (busy && active) {
            composer.startReplaceGroup(15844538);
            title = ResultUtils.loadString(R.string.status_stopping, composer);
            composer.endGroup(false);
        } else if (busy && !active) {
            composer.startReplaceGroup(15847450);
            title = ResultUtils.loadString(R.string.status_starting, composer);
            composer.endGroup(false);
        } else if (active) {
            composer.startReplaceGroup(15849827);
            title = ResultUtils.loadString(R.string.status_protection_active, composer);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(15852325);
            title = ResultUtils.loadString(R.string.status_protection_inactive, composer);
            composer.endGroup(false);
        }
        LocalKey typographyKey = TypographyLocals.TYPOGRAPHY;
        TextStyleSpec titleStyle = ((TypographySet) composer.consume(typographyKey)).titleStyle;
        FontWeightSpec strongWeight = FontWeightSpec.STRONG;
        // The title uses the content colour, a strong weight and the theme's title style.
        TextLayouts.text(title, null, ((ColorValue) contentColorState.getValue()).value, 0L, strongWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 196608, 0, 65498);
        String subtitle;
        // When active, the subtitle depends on whether any blocklist entries exist. An inner
        // replace group is opened in each case, and both groups are closed together below.
        if (active) {
            composer.startReplaceGroup(15865340);
            if (count > 0) {
                composer.startReplaceGroup(15865927);
                subtitle = ResultUtils.loadString(R.string.status_dns_filtering_enabled, composer);
            } else {
                composer.startReplaceGroup(15867820);
                subtitle = ResultUtils.loadString(R.string.status_dns_filtering_no_blocklist, composer);
            }
            composer.endGroup(false);
            composer.endGroup(false);
        } else if (downloading && count == 0) {
            composer.startReplaceGroup(15871736);
            subtitle = ResourceAccess.resources(composer).getString(R.string.status_downloading_filter_rules, progressString);
            composer.endGroup(false);
        } else if (noBlocklist != 0) {
            composer.startReplaceGroup(15875273);
            subtitle = ResultUtils.loadString(R.string.status_tap_enable_no_blocklist, composer);
            composer.endGroup(false);
        } else {
            composer.startReplaceGroup(15878076);
            subtitle = ResultUtils.loadString(R.string.status_tap_enable, composer);
            composer.endGroup(false);
        }
        TextStyleSpec bodyStyle = ((TypographySet) composer.consume(typographyKey)).bodyStyle;
        // The subtitle uses the body style and the content colour at 85% alpha.
        TextLayouts.text(subtitle, null, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.85f), 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
        EmptySlot emptySlot = ComposerMarkers.EMPTY;
        // The progress bar appears only while downloading with a known progress pair and no
        // blocklist.
        if (downloading && progress != null && count == 0) {
            composer.startReplaceGroup(492570379);
            BoxLayouts.spacer(composer, Sizes.height(baseModifier, 12.0f));
            int done = ((Number) progress.first).intValue();
            int total = ((Number) progress.second).intValue();
            if (total > 0) {
                composer.startReplaceGroup(492710561);
                // The ProgressFraction is rebuilt only when done or total changed or nothing was
                // remembered yet; otherwise the stored instance is reused.
                boolean progressChanged = composer.changedInt(done) | composer.changedInt(total);
                Object remembered = composer.rememberedValue();
                if (progressChanged || remembered == emptySlot) {
                    remembered = new ProgressFraction(done, total);
                    composer.updateRememberedValue(remembered);
                }
                ProgressIndicators.linear((NullaryAction) remembered, UiModifier.clip(fillWidth, Shapes.rounded(4.0f)), ((ColorValue) contentColorState.getValue()).value, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.25f), 0, 0.0f, null, composer, 0);
                composer.endGroup(false);
            } else {
                // A total of 0 means the size is unknown, so an indeterminate bar is shown
                // instead.
                composer.startReplaceGroup(493173329);
                UiModifier barModifier = UiModifier.clip(fillWidth, Shapes.rounded(4.0f));
                ProgressIndicators.indeterminate(0.0f, 0, 0, ((ColorValue) contentColorState.getValue()).value, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.25f), composer, barModifier);
                composer.endGroup(false);
            }
        } else {
            composer.startReplaceGroup(480544208);
        }
        // Closes the outer replace group opened in either branch.
        composer.endGroup(false);
        BoxLayouts.spacer(composer, Sizes.height(baseModifier, 16.0f));
        // The button is enabled when not busy, or while a download is running. For example, busy
        // without a download disables it.
        boolean enabled = !busy || downloading;
        PaddingSpec buttonPadding = ButtonStyles.PADDING;
        // The container colour comes from buttonColor, and the label colour from the scheme's
        // active or inactive accent.
        long containerColor = ((ColorValue) this.buttonColor.getValue()).value;
        long labelColor;
        if (active) {
            composer.startReplaceGroup(15935225);
            labelColor = ((SchemeColors) composer.consume(SchemeLocals.COLORS)).activeAccent;
        } else {
            composer.startReplaceGroup(15936473);
            labelColor = ((SchemeColors) composer.consume(SchemeLocals.COLORS)).inactiveAccent;
        }
        composer.endGroup(false);
        long fallbackColor = ColorValue.UNSPECIFIED;
        ButtonColorSet defaults = ButtonStyles.colorsFor((SchemeColors) composer.consume(SchemeLocals.COLORS));
        // An unspecified colour falls back to the defaults
        long container = containerColor == ColorValue.UNSPECIFIED ? defaults.containerColor : containerColor;
        long content = labelColor == ColorValue.UNSPECIFIED ? defaults.contentColor : labelColor;
        // The disabled colours are left unspecified, so they take the defaults.
        long disabledContainer = fallbackColor != ColorValue.UNSPECIFIED ? fallbackColor : defaults.disabledContainerColor;
        long disabledContent = fallbackColor == ColorValue.UNSPECIFIED ? defaults.disabledContentColor : fallbackColor;
        ButtonColorSet colors = new ButtonColorSet(container, content, disabledContainer, disabledContent);
        RoundedShape buttonShape = Shapes.rounded(16.0f);
        UiModifier buttonModifier = Sizes.height(fillWidth, 44.0f);
        ButtonElevation elevation = ButtonStyles.elevation(30);
        UnaryFunction toggle = this.onToggle;
        // The click action is rebuilt when the onToggle instance or the active flag changes, so a
        // click always carries the current state.
        boolean clickChanged = composer.changedObject(toggle) | composer.changedBoolean(active);
        Object onClick = composer.rememberedValue();
        if (clickChanged || onClick == emptySlot) {
            onClick = new ToggleClick(toggle, active);
            composer.updateRememberedValue(onClick);
        }
        // The button label is a composable lambda built from ToggleLabel and the active flag.
        Buttons.button((NullaryAction) onClick, buttonModifier, enabled, buttonShape, colors, elevation, null, null, ComposeHelpers.composableLambda(-558151518, new ToggleLabel(active), composer), composer, 805306416, 448);
        // Closes the column node, then the outer box node.
        composer.endGroup(true);
        composer.endGroup(true);
        return UnitValue.INSTANCE;
    }
}
