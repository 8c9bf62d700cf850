package com.mobile2win.j2me.rms;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;

/**
 * Stand-in for the mobile2win record store, which can't be had. It keeps the unlocked level, the
 * sound setting and the local table of five names and scores in one record of the host's RMS.
 */
public class RecordStore
{
	public int level;

	public boolean soundOn = true;

	public String[] names = { "EMPTY", "EMPTY", "EMPTY", "EMPTY", "EMPTY" };

	public int[] scores = new int[5];

	private final String storeName;

	public RecordStore(String name)
	{
		storeName = name;
	}

	/**
	 * Reads the stored values. On a first run nothing is stored and the defaults stay.
	 */
	public void load()
	{
		try
		{
			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() > 0)
			{
				DataInputStream in = new DataInputStream(new ByteArrayInputStream(store.getRecord(1)));
				level = in.readInt();
				soundOn = in.readBoolean();
				for (int i = 0; i < names.length; i++)
				{
					names[i] = in.readUTF();
					scores[i] = in.readInt();
				}
			}
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("record store load " + ex);
		}
	}

	public void save()
	{
		try
		{
			ByteArrayOutputStream bytes = new ByteArrayOutputStream();
			DataOutputStream out = new DataOutputStream(bytes);
			out.writeInt(level);
			out.writeBoolean(soundOn);
			for (int i = 0; i < names.length; i++)
			{
				out.writeUTF(names[i]);
				out.writeInt(scores[i]);
			}
			byte[] record = bytes.toByteArray();

			javax.microedition.rms.RecordStore store = javax.microedition.rms.RecordStore.openRecordStore(storeName, true);
			if (store.getNumRecords() == 0)
			{
				store.addRecord(record, 0, record.length);
			}
			else
			{
				store.setRecord(1, record, 0, record.length);
			}
			store.closeRecordStore();
		}
		catch (Exception ex)
		{
			System.out.println("record store save " + ex);
		}
	}

	/**
	 * The row that points would take in the table, or -1 when they do not make it.
	 */
	public int findPosition(int points)
	{
		for (int i = 0; i < scores.length; i++)
		{
			if (points > scores[i])
			{
				return i;
			}
		}
		return -1;
	}

	/**
	 * Puts the score in at position, moves the rows below it down, and stores the table.
	 */
	public void insertScore(int position, int score, String name)
	{
		for (int i = scores.length - 1; i > position; i--)
		{
			scores[i] = scores[i - 1];
			names[i] = names[i - 1];
		}
		scores[position] = score;
		names[position] = name;
		save();
	}
}
