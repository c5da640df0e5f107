package unnamed;

import com.deatrg.dnsfilter.R;

import java.util.Arrays;

/**
 * Composable content of the protection card: an animated icon, a title, a subtitle, an optional
 * download progress bar and the toggle button.
 */
public final class ProtectionToggleContent implements SuspendFunction3 {

    public final BrushValue backgroundBrush;
    public final boolean isActive;
    public final ValuePair downloadProgress;
    public final int blocklistCount;
    public final boolean isDownloading;
    public final boolean isBusy;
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
    public final Object invoke(Object obj, Object obj2, Object obj3) {
        ShapeSpec defaultShape = ContextFactory.DEFAULT_SHAPE;
        ContentScope contentScope = (ContentScope) obj;
        UiComposer composer = (UiComposer) obj2;
        int changedFlags = ((Integer) obj3).intValue();
        contentScope.getClass();
        // Skips only when bit 0 of the flags is clear, bit 4 is set and the composer allows
        // skipping. The previous output is then kept unchanged.
        if ((changedFlags & 17) == 16 && composer.isSkipping()) {
            composer.skipToGroupEnd();
            return UnitValue.INSTANCE;
        }
        FillElement fillWidth = androidx.compose.foundation.layout.b.a;
        // The outer box fills the width, paints the background brush and is padded by 20 dp.
        UiModifier outerModifier = androidx.compose.foundation.layout.a.g(androidx.compose.foundation.a.a(fillWidth, this.backgroundBrush), 20.0f);
        LayoutPolicy outerPolicy = BoxLayouts.measurePolicy(StructuralEquality.TOP_START, false);
        int outerHash = composer.compoundKeyHash;
        LocalMap outerLocals = composer.currentLocalMap();
        UiModifier outerMaterialized = NameReader.materialize(composer, outerModifier);
        NodeOps.INSTANCE.getClass();
        NodeConstructor constructor = NodeSetters.CONSTRUCTOR;
        // Every node follows the same order: create when inserting, otherwise reuse, then set
        // policy, locals, key hash and modifier.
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
        // The key hash is reapplied only on insertion or when the remembered value differs from
        // it.
        if (composer.inserting || !EqualityUtils.areEqual(composer.rememberedValue(), Integer.valueOf(outerHash))) {
            KeyHashes.apply(outerHash, composer, outerHash, setKeyHash);
        }
        NodeSetter setModifier = NodeSetters.SET_MODIFIER;
        ComposeHelpers.update(composer, setModifier, outerMaterialized);
        HorizontalAlign centerHorizontally = StructuralEquality.CENTER_HORIZONTALLY;
        ColumnPolicy columnPolicy = ColumnLayouts.measurePolicy(LayoutSpecs.TOP_ARRANGEMENT, centerHorizontally, composer, 48);
        int columnHash = composer.compoundKeyHash;
        LocalMap columnLocals = composer.currentLocalMap();
        UiModifier columnMaterialized = NameReader.materialize(composer, fillWidth);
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
        float fullAlpha = 1.0f;
        // The icon grows to 1.1 while active and returns to 1.0, driven by a spring animation.
        float targetScale = active ? 1.1f : 1.0f;
        ObservedState iconScale = Animations.animateFloat(targetScale, LayoutSpecs.springSpec(6, null), "icon_scale", composer, 3120, 20);
        EmptyModifier baseModifier = EmptyModifier.INSTANCE;
        UiModifier iconBoxModifier = androidx.compose.foundation.layout.b.e(baseModifier, 72.0f);
        BoxAlign center = StructuralEquality.CENTER;
        LayoutPolicy iconBoxPolicy = BoxLayouts.measurePolicy(center, false);
        int iconBoxHash = composer.compoundKeyHash;
        LocalMap iconBoxLocals = composer.currentLocalMap();
        UiModifier iconBoxMaterialized = NameReader.materialize(composer, iconBoxModifier);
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
        // Only while active is a halo drawn behind the icon, in the content colour at 20% alpha.
        // Each branch opens its own replace group key.
        if (active) {
            composer.startReplaceGroup(-1866667525);
            BoxLayouts.box(androidx.compose.foundation.a.b(Intrinsics.clip(InsetsControllerImpl.scale(androidx.compose.foundation.layout.b.b, ((Number) iconScale.getValue()).floatValue()), Shapes.CIRCLE), ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.2f), defaultShape), composer, 0);
        } else {
            composer.startReplaceGroup(-1875672746);
        }
        // Closes whichever replace group the branch above opened.
        composer.endGroup(false);
        UiModifier iconModifier = androidx.compose.foundation.a.b(Intrinsics.clip(InsetsControllerImpl.scale(androidx.compose.foundation.layout.b.e(baseModifier, 56.0f), ((Number) iconScale.getValue()).floatValue()), Shapes.CIRCLE), ((ColorValue) this.iconBackgroundColor.getValue()).value, defaultShape);
        LayoutPolicy iconPolicy = BoxLayouts.measurePolicy(center, false);
        int iconHash = composer.compoundKeyHash;
        LocalMap iconLocals = composer.currentLocalMap();
        UiModifier iconMaterialized = NameReader.materialize(composer, iconModifier);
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
        // The icon is dimmed to 60% alpha while inactive and drawn fully opaque while active.
        IconViews.icon(ComposeHelpers.toggleIcon(), null, androidx.compose.foundation.layout.b.e(baseModifier, 28.0f), ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, !active ? 0.6f : fullAlpha), composer, 432, 0);
        // These close the 56 dp icon circle and then the 72 dp icon box.
        composer.endGroup(true);
        composer.endGroup(true);
        InsetsControllerImpl.spacer(composer, androidx.compose.foundation.layout.b.b(baseModifier, 12.0f));
        ValuePair progress = this.downloadProgress;
        String progressString = "";
        if (progress != null) {
            int done = ((Number) progress.first).intValue();
            int total = ((Number) progress.second).intValue();
            // Example: done 3 and total 10 give " (3/10)". The text stays empty when there is no
            // progress or total is 0 or less.
            if (total > 0) {
                progressString = " (" + done + "/" + total + ")";
            }
        }
        int count = this.blocklistCount;
        boolean downloading = this.isDownloading;
        // 1 only when there are no blocklist entries and no download is running.
        int noBlocklist = (count == 0 && !downloading) ? 1 : 0;
        boolean busy = this.isBusy;
        String title;
        // Title priority: downloading into an empty blocklist first, then stopping or starting,
        // then active or inactive.
        if (busy && downloading && count == 0) {
            composer.startReplaceGroup(15840821);
            Object[] objArr = {progressString};
            title = ResourceAccess.resources(composer).getString(R.string.status_downloading_blocklist, Arrays.copyOf(objArr, objArr.length));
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
        TextLayouts.text(title, null, ((ColorValue) contentColorState.getValue()).value, 0L, strongWeight, 0L, null, 0L, 0, false, 0, 0, titleStyle, composer, 196608, 0, 65498);
        String subtitle;
        // While active, the subtitle depends only on whether any blocklist entries exist. Each
        // branch opens its own nested replace group, and both are closed below.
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
            Object[] objArr2 = {progressString};
            subtitle = ResourceAccess.resources(composer).getString(R.string.status_downloading_filter_rules, Arrays.copyOf(objArr2, objArr2.length));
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
        TextLayouts.text(subtitle, null, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.85f), 0L, null, 0L, null, 0L, 0, false, 0, 0, bodyStyle, composer, 0, 0, 65530);
        EmptySlot emptySlot = ComposerMarkers.EMPTY;
        // The bar shows only while downloading into an empty blocklist with progress known. It is
        // determinate when total is positive and indeterminate otherwise.
        if (downloading && progress != null && count == 0) {
            composer.startReplaceGroup(492570379);
            InsetsControllerImpl.spacer(composer, androidx.compose.foundation.layout.b.b(baseModifier, 12.0f));
            int done = ((Number) progress.first).intValue();
            int total = ((Number) progress.second).intValue();
            if (total > 0) {
                composer.startReplaceGroup(492710561);
                // Non-short-circuit | makes both changed checks run on every pass. The
                // ProgressFraction is rebuilt only when done or total changes.
                boolean progressChanged = composer.changedInt(done) | composer.changedInt(total);
                Object remembered = composer.rememberedValue();
                if (progressChanged || remembered == emptySlot) {
                    remembered = new ProgressFraction(done, total);
                    composer.updateRememberedValue(remembered);
                }
                ProgressIndicators.linear((NullaryAction) remembered, Intrinsics.clip(fillWidth, Shapes.rounded(4.0f)), ((ColorValue) contentColorState.getValue()).value, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.25f), 0, 0.0f, null, composer, 0);
                composer.endGroup(false);
            } else {
                composer.startReplaceGroup(493173329);
                UiModifier barModifier = Intrinsics.clip(fillWidth, Shapes.rounded(4.0f));
                ProgressIndicators.indeterminate(0.0f, 0, 0, ((ColorValue) contentColorState.getValue()).value, ColorValue.withAlpha(((ColorValue) contentColorState.getValue()).value, 0.25f), composer, barModifier);
                composer.endGroup(false);
            }
        } else {
            composer.startReplaceGroup(480544208);
        }
        composer.endGroup(false);
        InsetsControllerImpl.spacer(composer, androidx.compose.foundation.layout.b.b(baseModifier, 16.0f));
        // The button stays enabled while a download is running, even when busy.
        boolean enabled = !busy || downloading;
        PaddingSpec buttonPadding = ButtonStyles.PADDING;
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
        long fallbackColor = ColorValue.DEFAULT;
        ButtonColorSet defaults = ButtonStyles.colorsFor((SchemeColors) composer.consume(SchemeLocals.COLORS));
        // 16 marks an unspecified colour, which falls back to the defaults
        long container = containerColor == 16L ? defaults.containerColor : containerColor;
        long content = labelColor == 16L ? defaults.contentColor : labelColor;
        // The disabled colours use ColorValue.DEFAULT unless that is also unspecified.
        long disabledContainer = fallbackColor != 16L ? fallbackColor : defaults.disabledContainerColor;
        long disabledContent = fallbackColor == 16L ? defaults.disabledContentColor : fallbackColor;
        ButtonColorSet colors = new ButtonColorSet(container, content, disabledContainer, disabledContent);
        RoundedShape buttonShape = Shapes.rounded(16.0f);
        UiModifier buttonModifier = androidx.compose.foundation.layout.b.b(fillWidth, 44.0f);
        ButtonElevation elevation = ButtonStyles.elevation(30);
        UnaryFunction toggle = this.onToggle;
        // The click handler is rebuilt only when the toggle callback or the active state changes.
        // | keeps both checks running.
        boolean clickChanged = composer.changedObject(toggle) | composer.changedBoolean(active);
        Object onClick = composer.rememberedValue();
        if (clickChanged || onClick == emptySlot) {
            onClick = new ToggleClick(toggle, active);
            composer.updateRememberedValue(onClick);
        }
        NameReader.button((NullaryAction) onClick, buttonModifier, enabled, buttonShape, colors, elevation, null, null, CoroutineBuilders.composableLambda(-558151518, new ToggleLabel(active), composer), composer, 805306416, 448);
        // These close the column and then the outer box.
        composer.endGroup(true);
        composer.endGroup(true);
        return UnitValue.INSTANCE;
    }
}
