/*
 * Holds a nullable integer step describing an employee's current status.
 */
package br.com.telvazo.otto.data.remote.models

class EmployeeStatusResponse(val step: Int?)
