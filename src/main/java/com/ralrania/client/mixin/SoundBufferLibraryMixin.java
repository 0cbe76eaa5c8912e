/*
 * Hooks the return of the stream opener. It takes the pending start offset from FilmSounds and,
 * when it is positive, chains a step onto the returned future that wraps the opened stream in a
 * StartInsideStream. The log reports the time from the frames actually skipped.
 */
package com.ralrania.client.mixin;

import com.ralrania.Downfall;
import com.ralrania.client.film.FilmSounds;
import com.ralrania.client.sound.StartInsideStream;

import java.io.IOException;
import java.util.Locale;
import java.util.concurrent.CompletableFuture;

import net.minecraft.class_2960;
import net.minecraft.class_4234;
import net.minecraft.class_4237;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * A film's sound can start some seconds inside its audio: the opened stream is
 * wrapped in a {@link StartInsideStream} that skips them. If that fails, the
 * sound plays from its start.
 */
@Mixin(class_4237.class)
public abstract class SoundBufferLibraryMixin {

    /**
     * With require = 0, the game still starts if this target is not found; film sounds then always
     * play from their start.
     */
    @Inject(method = "method_19744", at = @At("RETURN"), cancellable = true, require = 0)
    private void downfall$startInside(
            class_2960 location,
            boolean looping,
            CallbackInfoReturnable<CompletableFuture<class_4234>> cir) {
        float seconds = FilmSounds.takeStartInside();
        var opened = cir.getReturnValue();
        // A zero or negative offset, or a null future, leaves the returned future untouched.
        if (seconds <= 0f || opened == null) return;
        cir.setReturnValue(opened.thenApply(stream -> {
            try {
                StartInsideStream inside = StartInsideStream.open(stream, seconds);
                // Skipped time is frames over sample rate: 88,200 frames at 44,100 Hz prints 2.00.
                Downfall.LOGGER.info("Film sound {} starts {} s in", location,
                        String.format(Locale.ROOT, "%.2f",
                                inside.skippedFrames() / stream.method_19719().getSampleRate()));
                return inside;
            } catch (IOException | RuntimeException e) {
                Downfall.LOGGER.warn("Film sound {} could not be started {} s in ({}); it plays from where it is",
                        location, seconds, e.toString());
                return stream;
            }
        }));
    }
}
