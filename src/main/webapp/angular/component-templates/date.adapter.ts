import { Injectable } from '@angular/core';
import { NativeDateAdapter } from '@angular/material/core';

/** Shows and reads dates as dd/MM/yyyy, the application date format. */
@Injectable()
export class AppDateAdapter extends NativeDateAdapter {
	override format(date: Date): string {
		const pad = (value: number) => (value < 10 ? '0' : '') + value;
		return pad(date.getDate()) + '/' + pad(date.getMonth() + 1) + '/' + date.getFullYear();
	}

	override parse(value: any): Date | null {
		const parts = typeof value === 'string' ? value.split('/') : [];
		return parts.length === 3 ? new Date(+parts[2], +parts[1] - 1, +parts[0]) : null;
	}
}
