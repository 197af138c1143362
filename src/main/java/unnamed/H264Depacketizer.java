package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.ByteBuffer;

/**
 * h.264 rtp packet을 조립한다.
 *
 */
public class H264Depacketizer {
	@SuppressWarnings({"unused", "UnusedDeclaration"})
	private final static String TAG = "hx";
	
	/** nalu 시작 */
	private static final byte[] START_CODE = {0x00,0x00,0x00,0x01};
	
	ByteArrayOutputStream outStream = null;
	
	/**
	 * Set by any packet whose NAL type is 5 and cleared after each finished frame.
	 */
	private boolean gotIdr = false; // true if current access unit has IDR slice
	/**
	 * While true, finished frames are withheld until one containing an IDR arrives.
	 */
	private boolean dropping = false;
	
	
	public H264Depacketizer() {
		outStream = new ByteArrayOutputStream();
	}
	
	/**
	 * Drops buffered data and withholds output until the next IDR frame.
	 */
	public final synchronized void reset() {
		synchronized (outStream) {
			outStream.reset();
			
			dropping = true;
			gotIdr = false;
		}
	}
	
	/** 
	 * return frame
	 */
	public final synchronized VideoFrame depacketize(RtpPacket pkt) {
		boolean delta = false;
		boolean reset = false;
		// a frame is emitted unless an FU-A fragment without the end bit arrives
		boolean get_frame = true;
		
		boolean is_sps = false;
		boolean is_pps = false;
		
		try {
			// A null packet or null payload throws here; the exception is caught and null is
			// returned.
			if (pkt.payload.length == 0) {
				System.out.println("invalid packet(seq=" + pkt.sequenceNumber + ") : payload.size = 0");
				return null;
			}
		} catch (Exception e) {
			return null;
		}
		
		ByteBuffer bytebuffer = ByteBuffer.wrap(pkt.payload);

		int header = bytebuffer.get();

		// FU-A Type?
		int fragmentation_type = header & 0x1f;
		int nal_unit_type;

		if (fragmentation_type == 0x07) {
			is_sps = true;
		}
		
		if (fragmentation_type == 0x08) {
			is_pps = true;
		}
		
		if (fragmentation_type > 0 && fragmentation_type <= 23)
			fragmentation_type = 0x01;

		try {
			switch (fragmentation_type) {
				// Single NAL Unit Packet
				case 0x00:  // undefined
				case 0x01: // Coded slice of a non-IDR picture slice_layer_without_partitioning_rbsp( )
				{
					// Single NAL unit packet
					outStream.reset();
					// A single NAL replaces whatever was buffered, including an unfinished FU-A.
					outStream.write(START_CODE);
					outStream.write(pkt.payload);
					get_frame = true;
					if((pkt.payload[0]&0x1F)==5) {
						gotIdr = true;
					}
					break;
				}
				case 0x18:
					// STAP-A   (one packet, multiple nals)
				{
					// NALUs in a STAP are stored sequentially as <size> <nalu>, where:
					//   <nalu> is the normal form of a single NAL (stripped from any length
					//   information)
					//   <size> is a int (2 bytes) representing the size of the nalu
					bytebuffer.mark();
					// Iterate over the NALs in the payload
					int total_length=0;
					// Both passes restart at the mark, the first size field. Pass 0 only sums
					// start code plus size, so NALs of 10 and 4 bytes give 22. Pass 1 writes the
					// NALs.
					for(int pass = 0; pass < 2; pass++) {
						bytebuffer.reset();
						outStream.reset();
						int remaining_len = bytebuffer.remaining();
						while (remaining_len > 2) {
							short nal_size = bytebuffer.getShort();
							remaining_len = bytebuffer.remaining();
							if (nal_size <= remaining_len) {
								if(pass==0) {
									total_length+=START_CODE.length+nal_size;
								} else {
									outStream.write(START_CODE);
									outStream.write(bytebuffer.array(), bytebuffer.position(), nal_size);
									// check for sps,pps,IDR
									if((bytebuffer.get()&0x1F)==5) {
										gotIdr = true;
									}
									bytebuffer.position(bytebuffer.position() - 1); // go back
								}
							} else {
								System.out.println("nal size exceeds length: "+nal_size+" > "+remaining_len);  // Fail
							}
							// Consume the NAL
							try {
								bytebuffer.position(bytebuffer.position() + nal_size);
								remaining_len -= nal_size;
							} catch (Exception e) {
								e.printStackTrace();
							}
							if(remaining_len < 0) {
								System.out.println("Consumed more bytes than we got! ("+remaining_len+")");
							}
						}
						if(pass!=0 && outStream.size()!=total_length) {
							System.out.println("outStream.size("+outStream.size()+") should equal to total_length("+total_length+")");
						}
					}
					get_frame = true;
					break;
				}
				case 0x19: // STAP-B
				case 0x1A: // MTAP16
				case 0x1B: // MTAP24
					System.out.println("Unhandled type (" + fragmentation_type + ") (See RFC for implementation details)");
					delta = true;
					break;
				case 0x1C: // FU-A
				{
					if (bytebuffer.remaining() > 1) {
						int fu_header = bytebuffer.get();
						// fu_header is sign-extended, so this gives -1, not 1, when the start bit
						// is set; only != 0 is tested.
						int start_bit = fu_header >> 7;
						int end_bit = (fu_header & 0x40) >> 6;
						nal_unit_type = fu_header & 0x1f;

						// the frame is complete only with the last fragment
						get_frame = end_bit != 0;
						
						int reconstructed_nal;

						// Reconstruct this packet's true nal; only the data follows.
						reconstructed_nal = header & 0xe0; // nal_ref_idc
						reconstructed_nal |= nal_unit_type; // set nal_unit_type to current nal

						if (start_bit != 0) {
							// The start of this NAL unit
							outStream.reset();
							outStream.write(START_CODE);
							outStream.write(reconstructed_nal);
							
							outStream.write(bytebuffer.array(), bytebuffer.position(), bytebuffer.remaining());
							
							if ((reconstructed_nal & 0x1f) == 5) {
								gotIdr = true;
							}
						} else {
							// A middle or end fragment with nothing buffered is discarded and
							// starts dropping until the next IDR.
							if (outStream.size() == 0) {
								// Discarding remaining FU with no head
								reset = true;
								get_frame = false;
							} else {
								// Continue collecting
								outStream.write(bytebuffer.array(), bytebuffer.position(), bytebuffer.remaining());
							}
						}
					} else {
						System.out.println("Too short data for FU-A H264 RTP packet");
						delta = true;
					}
					break;
				}
				case 0x1D:
					System.out.println("Unhandled type (" + fragmentation_type + ") (See RFC for implementation details)");
					delta = true;
					break;
				default:
					System.out.println("Undefined type (" + fragmentation_type + ")");
					delta = true;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}

		// Unhandled types, short FU-A packets and headless fragments all clear the buffer and wait
		// for an IDR.
		if (delta) {
			outStream.reset();
			dropping = true;
			gotIdr = false;
		} else if (reset) {
			outStream.reset();
			dropping = true;
			gotIdr = false;
		} else if (get_frame) {
			///////////////////////////////////
			// Collect data in the outStream
			if (gotIdr) {
				// Only an IDR ends dropping; frames after a loss stay withheld until one comes.
				dropping = false;
			}

			try
            {
				outStream.flush();
			}
			catch(Exception ex)
			{
				ex.printStackTrace();
			}
			
            VideoFrame retVideoFrame = null;


            if (pkt == null)
            {
                return retVideoFrame;
            }

			// gotIdr is cleared whether the frame is emitted or withheld. The buffer itself is
			// reset once the frame is finished.
			if ( dropping ) {
				gotIdr = false;
			} else {
                // toByteArray returns a copy, so later resets leave the returned frame unchanged.
                retVideoFrame = new VideoFrame(outStream.toByteArray(), gotIdr, pkt.timestamp, is_sps, is_pps);

				gotIdr = false;
			}
			outStream.reset();

            if (retVideoFrame != null)
	        {
	            return retVideoFrame;
	        }
		}

		return null;
	}

}
