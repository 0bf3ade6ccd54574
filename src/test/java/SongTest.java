import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.file.Files;
import javax.sound.midi.MetaMessage;
import javax.sound.midi.MidiEvent;
import javax.sound.midi.MidiMessage;
import javax.sound.midi.MidiSystem;
import javax.sound.midi.Sequence;
import javax.sound.midi.ShortMessage;
import javax.sound.midi.SysexMessage;
import javax.sound.midi.Track;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class SongTest {
	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * A packed song, section by section: opcodes (track 0: tempo, tempo, end; track 1: cc, cc,
	 * program, cc, note-on x2, note-off x2, note-on, note-on on channel 9, note-off, end), delta
	 * times, controller numbers (0, 32, 7), cc7 value, keys, note-on velocities, note-off
	 * velocities, bank and program values, tempos; then track count and division.
	 */
	static final String SONG = "17 17 07 02 02 06 02 00 00 01 01 00 90 01 07"
			+ " 00 60 00 00 00 00 00 00 00 81 40 00 00 00 30 00" + " 00 20 E7" + " 64"
			+ " 3C 04 FC 04 03 E1 00" + " 64 F6 A6 50" + " 40 00 C0" + " 01 02 05"
			+ " 07 A1 20 03 D0 90" + " 02 00 60";

	static byte[] bytes(String hex) {
		String[] parts = hex.trim().split(" +");
		byte[] out = new byte[parts.length];
		for (int i = 0; i < out.length; i++)
			out[i] = (byte) Integer.parseInt(parts[i], 16);
		return out;
	}

	SoundSequence load(String hex) throws Exception {
		File songs = folder.newFolder();
		new File(songs, "4").mkdir();
		Files.write(new File(songs, "4/2").toPath(), bytes(hex));
		// The arguments run file 2 then group 4, the reverse of the path.
		return SoundSequence.loadFromArchive(new Archive(songs), 2, 4);
	}

	static String events(Track track) {
		StringBuilder out = new StringBuilder();
		for (int i = 0; i < track.size(); i++) {
			MidiEvent event = track.get(i);
			MidiMessage message = event.getMessage();
			out.append(event.getTick()).append(':');
			byte[] raw = message.getMessage();
			// Meta messages start with the 0xFF status, which is skipped so the type comes first.
			int from = message instanceof MetaMessage ? 1 : 0;
			for (int b = from; b < raw.length; b++)
				out.append(Integer.toHexString(raw[b] & 0xff)).append(b + 1 < raw.length ? "," : " ");
		}
		return out.toString().trim();
	}

	@Test
	public void packedSongBecomesAStandardMidiFile() throws Exception {
		SoundSequence song = load(SONG);
		Sequence midi = MidiSystem.getSequence(new ByteArrayInputStream(song.data));
		assertEquals(Sequence.PPQ, midi.getDivisionType(), 0f);
		assertEquals(96, midi.getResolution());
		assertEquals(2, midi.getTracks().length);
		// 0x07a120 = 500000 µs a beat at tick 0; 0x03d090 = 250000 from tick 96.
		assertEquals("0:51,3,7,a1,20 96:51,3,3,d0,90 96:2f,0", events(midi.getTracks()[0]));
		assertEquals("0:b0,0,1 0:b0,20,2 0:c0,5 0:b0,7,64 0:90,3c,64 0:90,40,5a 192:80,3c,40 192:80,40,40"
				+ " 192:90,43,0 192:99,24,50 240:89,24,0 240:2f,0", events(midi.getTracks()[1]));
		// Ticks 0-96 at 500000 µs a beat give 0.5 s; the 144 ticks to 240 at 250000 give 0.375 s.
		assertEquals(875000, midi.getMicrosecondLength());
		// every byte sized in the first pass is written: the file ends with the last end of track
		assertArrayEquals(bytes("FF 2F 00"), java.util.Arrays.copyOfRange(song.data, song.data.length - 3, song.data.length));
	}

	@Test
	public void otherValueStreamsAndRunningStateAcrossTracks() throws Exception {
		// track 0 on channel 3: bend, bend, channel pressure, key pressure, cc64, cc74, cc10, cc1;
		// track 1: cc74 again, on the channel and from the value that track 0 left
		String hex = "33 03 04 05 02 02 02 02 07 02 07" + " 00 00 00 00 00 00 00 00 00 00 00"
				+ " 40 0A C0 F7 49" + " 7F 30 20 40 01 05 40 32 10 03 00 02 02 00 60";
		Sequence midi = MidiSystem.getSequence(new ByteArrayInputStream(load(hex).data));
		assertEquals("0:e3,0,40 0:e3,2,41 0:d3,20 0:a3,32,30 0:b3,40,7f 0:b3,4a,10 0:b3,a,40 0:b3,1,5 0:2f,0",
				events(midi.getTracks()[0]));
		// 0x13 is track 0's 0x10 plus this track's 3.
		assertEquals("0:b3,4a,13 0:2f,0", events(midi.getTracks()[1]));
	}

	@Test
	public void missingOrUnknownSongData() throws Exception {
		assertNull(SoundSequence.loadFromArchive(new Archive(folder.newFolder()), 2, 4));
		// An opcode the decoder does not know ends in a RuntimeException.
		assertThrows(RuntimeException.class, () -> load("08 07 01 00 60"));
	}

	@Test
	public void prepareListsPatchesAndKeys() throws Exception {
		SoundSequence song = load(SONG);
		song.prepare();
		byte[] keys = new byte[128];
		keys[60] = keys[64] = 1;
		// bank 1, 2 (cc0, cc32) and program 5 on channel 0; the velocity-0 note-on counts for nothing
		assertArrayEquals(keys, ((ByteArrayHolder) song.noteBank.get((1 << 14) + (2 << 7) + 5, 0)).data);
		keys = new byte[128];
		keys[36] = 1;
		// Channel 9 notes, here key 0x24 = 36, are filed under 128 rather than under a program.
		assertArrayEquals(keys, ((ByteArrayHolder) song.noteBank.get(128, 0)).data);
		assertNull(song.noteBank.get(5, 0));
		song.release();
		assertNull(song.noteBank);
	}

	@Test
	public void trackDecoderWalksEventsInTimeOrder() throws Exception {
		Sequence midi = new Sequence(Sequence.PPQ, 96);
		Track conductor = midi.createTrack();
		Track notes = midi.createTrack();
		conductor.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 7, (byte) 0xa1, 0x20 }, 3), 0));
		conductor.add(new MidiEvent(new MetaMessage(0x01, new byte[] { 'x' }, 1), 10));
		conductor.add(new MidiEvent(new MetaMessage(0x51, new byte[] { 3, (byte) 0xd0, (byte) 0x90 }, 3), 96));
		notes.add(new MidiEvent(new SysexMessage(new byte[] { (byte) 0xf0, 0x7e, (byte) 0xf7 }, 3), 0));
		notes.add(new MidiEvent(new ShortMessage(0x90, 60, 100), 0));
		notes.add(new MidiEvent(new ShortMessage(0xb0, 7, 90), 96));
		notes.add(new MidiEvent(new ShortMessage(0x90, 60, 0), 192));
		ByteArrayOutputStream smf = new ByteArrayOutputStream();
		MidiSystem.write(midi, 1, smf);

		TrackDecoder decoder = new TrackDecoder(smf.toByteArray());
		decoder.seek(0L);
		StringBuilder walk = new StringBuilder();
		for (int track; (track = decoder.nextTrack()) >= 0;) {
			// Dividing by the division turns the timestamp into microseconds, as the expected walk
			// shows.
			long micros = decoder.timestampOf(decoder.ticksUntilNext[track]) / decoder.division;
			decoder.restorePosition(track);
			int event = decoder.nextEvent(track);
			// Short messages come back packed as status | key << 8 | value << 16, so 0x643c90 is
			// note-on 60, velocity 100.
			walk.append(track).append('@').append(micros).append(':').append(Integer.toHexString(event)).append(' ');
			// Event 1 comes at a track's end, where the walk resets instead of adding the next
			// delay.
			if (event == 1)
				decoder.reset();
			else
				decoder.addDelay(track);
			decoder.savePosition(track);
		}
		assertTrue(decoder.allTracksFinished());
		// ties go to the lower track; the tempo halves at tick 96, so tick 192 comes at 0.75 s
		assertEquals("0@0:2 1@0:0 1@0:643c90 0@52083:3 0@500000:2 0@500000:1 1@500000:5a07b0 1@750000:3c90"
				+ " 1@750000:1", walk.toString().trim());
	}
}
