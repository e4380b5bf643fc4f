package pt.isa.smslib.ILoggerProxy.messages.enums;

/**
 * ROJ - Resistor de Óxido Isolamento Juntas, ROS - Resistor de Óxido Sensor
 * Parafolta (OPC), MAG - Detector de Magnetismo, CAB - Sensor de Esforço de
 * Tracção, P16 - Leitura de Passagem (16 Pulsos / Revolução), P25 - Leitura de
 * Passagem (25 Pulsos / Revolução), UNV - Sensor Desconhecido
 */
public enum SensorType {
	/**
	 * Sensor type codes accepted in Repsol "number:type:value" pieces; matching ignores case.
	 */
	ROJ, ROS, MAG, CAB, P25, P16, UNV;
}
