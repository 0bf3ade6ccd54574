/*
 * Sends sound to a WAV-file output device chosen by system properties. The full program is started
 * on a cache holding one effect, the effect is mixed through the program's channel, and the
 * written file is checked for rate, length, pitch and level. The other tests drive a
 * ChannelWrapper's queue directly and clear the pending lists.
 */
import static org.junit.Assert.*;

import java.io.File;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SoundChannelTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();
	private File wav;

	@Before
	public void device() throws Exception {
		wav = folder.newFile("out.wav");
		// sound.wav names the file the device writes, inside the temp folder.
		System.setProperty("sound.wav", wav.getPath());
		System.setProperty("javax.sound.sampled.SourceDataLine", "WavMixerProvider#WAV file"); // before a sound card
	}

	@After
	public void noDevice() {
		System.clearProperty("sound.wav");
		System.clearProperty("javax.sound.sampled.SourceDataLine");
	}

	@Test(timeout = 30000)
	public void effectPlayedThroughTheProgramsChannelComesOutOfTheDevice() throws Exception {
		File cache = folder.newFolder("cache");
		new File(cache, "effects/7").mkdirs();
		Files.write(new File(cache, "effects/7/3").toPath(), SoundEffectTest.sine440());
		// The loop below waits for client.sound to turn non-null, so it is cleared first so that
		// only this run's value ends the wait.
		client.sound = null;
		client.running = true;
		Thread start = new Thread(() -> {
			try {
				client.main(new String[] { cache.getPath() });
			} catch (Exception ex) {
				throw new RuntimeException(ex);
			}
		});
		start.start();
		while (client.sound == null)
			Thread.sleep(10);
		SampleData sample = SoundTrack.load(new Archive(new File(cache, "effects")), 3, 7).toSoundSample();
		// A step of (rate << 8) / output rate is 256 when both are 22050, which is one sample per
		// frame.
		SampleVoice voice = SampleVoice.create(sample, (sample.flags << 8) / AudioConfig.sampleRate, 64, 8192);
		client.sound.addVoice(voice);
		while (voice.previous != null) // mixed to its end, it unlinks itself
			Thread.sleep(10);
		long played = wav.length() + 2 * 2048; // then what the channel had queued plays
		while (wav.length() < played)
			Thread.sleep(10);
		// Clearing running lets main finish, and join then waits until the program has stopped
		// writing.
		client.running = false;
		start.join();

		ByteBuffer data = ByteBuffer.wrap(Files.readAllBytes(wav.toPath())).order(ByteOrder.LITTLE_ENDIAN);
		// Offset 24 of the WAV header holds the sample rate, and 16-bit little-endian samples
		// start at 44.
		assertEquals(22050, data.getInt(24));
		int[] samples = new int[(data.capacity() - 44) / 2];
		int first = -1, last = -1;
		for (int i = 0; i < samples.length; i++) {
			samples[i] = data.getShort(44 + 2 * i);
			if (samples[i] != 0) {
				last = i;
				if (first < 0)
					first = i;
			}
		}
		assertEquals(11025, last - first + 2, 2); // the sine starts at 0
		assertEquals(440, SoundEffectTest.pitch(samples, first, last, 22050), 3);
		int max = 0, min = 0;
		for (int i = first; i < first + 50; i++) {
			max = Math.max(max, samples[i]);
			min = Math.min(min, samples[i]);
		}
		assertEquals(127 * 256, max); // full scale
		assertEquals(-128 * 256, min);
	}

	@Test
	public void channelQueuesWhatTheDeviceLacksAndStartsStopsAndFlushes() throws Exception {
		SoundChannel channel = new ChannelWrapper(new DriverSource(), 1);
		try {
			// A limit of 40000 lies outside the accepted range and throws.
			channel.setLimit(40000);
			fail();
		} catch (IllegalArgumentException expected) {
		}
		channel.attachTo(null);
		channel.setLimit(4096);
		channel.feed(2048);
		channel.feed(3000);
		Thread.sleep(50);
		// After feeding 2048 and then 3000, readStatus reports 3000, and flushChannel drops it to
		// 0.
		assertEquals(3000, channel.readStatus());
		channel.flushChannel();
		assertEquals(0, channel.readStatus());
		channel.sendCommand();
		channel.feed(2048);
		Thread.sleep(150);
		assertEquals(0, channel.readStatus());
		channel.resetChannel();
		channel.feed(2048);
		Thread.sleep(50);
		assertEquals(2048, channel.readStatus());
		// Past the 44-byte header, the file holds 2 * 2048 bytes from the feeds.
		assertEquals(2 * 2048, new File(wav.getPath()).length() - 44);
	}

	@Test
	public void clearQueuesDisposesThePendingEntries() {
		LinkQueue list = new LinkQueue();
		Linkable entry = new Linkable();
		list.add(entry, 0);
		PendingList.entries[0] = entry;
		SoundChannel.pendingCount = 1;
		PoolCleaner.clearQueues();
		assertEquals(0, list.size(false));
		assertNull(PendingList.entries[0]);
		// clearQueues removes the linked entry from its queue, clears the pending slot and resets
		// the count.
		assertEquals(0, SoundChannel.pendingCount);
	}
}
