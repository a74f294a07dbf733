/*
 * Mutable record of one processor's APIC, socket, core and logical ids, with the APIC id starting
 * at -1.
 */
package GALRALOR;

public class CPU
{
	
	public int _apic_id,_socket_id,_core_id;
	public int _logical_id;
	public int _max_log_count;
	public int _max_core_count;
	
	public CPU()
	{
		_apic_id     = -1;
		_socket_id   = 0;
		_core_id     = 0;
		_logical_id  = 1;
		_max_log_count  = 1;
		_max_core_count = 1;
	}

}
